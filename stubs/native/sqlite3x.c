/*
 * Stand-in for the native library "sqlite3x", which MainApplication loads and which holds the
 * natives of com.evrevia.util.JNIHelper. The maker's library can't be had; this one is built by
 * build/android.sh with gcc and the JDK's jni.h.
 *
 * - JNIHelper.a(Object): the package or signature check. It refuses: always false.
 * - JNIHelper.a() and b() to h(): keys, secrets and a server address the code hides. None is
 *   made up here: each returns an empty string (OAuth signing refuses a null consumer key).
 * - JNIHelper.registerDb(long): registers the SQL functions gc2int, int2gc, distance, bearing and
 *   geohash on the connection with that handle. The requery stand-in (stubs/java) runs SQLite
 *   through sqlite-jdbc, so registering goes back through its SQLiteConnection.registerFunction,
 *   and each call of a function lands in NativeFunction.xFunc below.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <string.h>
#include <ctype.h>

#define SQLITE_NULL 5

enum { F_GC2INT, F_INT2GC, F_DISTANCE, F_BEARING, F_GEOHASH };

static const struct { const char *name; int args; } functions[] = {
    { "gc2int", 1 }, { "int2gc", 1 }, { "distance", 4 }, { "bearing", 4 }, { "geohash", 3 },
};

static const char HEX[] = "0123456789ABCDEF";
static const char BASE31[] = "0123456789ABCDEFGHJKMNPQRTVWXYZ";
/* GcCodeEncoder.encode's offset: base-31 codes continue after the hexadecimal range */
#define OFFSET 411120

static jstring none(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jboolean JNICALL Java_com_evrevia_util_JNIHelper_a__Ljava_lang_Object_2(JNIEnv *env, jclass cls, jobject packageManager) {
    (void) env; (void) cls; (void) packageManager;
    return JNI_FALSE;
}
JNIEXPORT jstring JNICALL Java_com_evrevia_util_JNIHelper_a__(JNIEnv *env, jclass cls) { (void) cls; return none(env); }
JNIEXPORT jstring JNICALL Java_com_evrevia_util_JNIHelper_b(JNIEnv *env, jclass cls) { (void) cls; return none(env); }
JNIEXPORT jstring JNICALL Java_com_evrevia_util_JNIHelper_c(JNIEnv *env, jclass cls) { (void) cls; return none(env); }
JNIEXPORT jstring JNICALL Java_com_evrevia_util_JNIHelper_d(JNIEnv *env, jclass cls) { (void) cls; return none(env); }
JNIEXPORT jstring JNICALL Java_com_evrevia_util_JNIHelper_e(JNIEnv *env, jclass cls) { (void) cls; return none(env); }
JNIEXPORT jstring JNICALL Java_com_evrevia_util_JNIHelper_f(JNIEnv *env, jclass cls) { (void) cls; return none(env); }
JNIEXPORT jstring JNICALL Java_com_evrevia_util_JNIHelper_g(JNIEnv *env, jclass cls) { (void) cls; return none(env); }
JNIEXPORT jstring JNICALL Java_com_evrevia_util_JNIHelper_h(JNIEnv *env, jclass cls) { (void) cls; return none(env); }

JNIEXPORT void JNICALL Java_com_evrevia_util_JNIHelper_registerDb(JNIEnv *env, jclass cls, jlong conPtr) {
    (void) cls;
    jclass con = (*env)->FindClass(env, "io/requery/android/database/sqlite/SQLiteConnection");
    if (con == NULL) return;
    jmethodID reg = (*env)->GetStaticMethodID(env, con, "registerFunction", "(JLjava/lang/String;II)V");
    if (reg == NULL) return;
    for (int i = 0; i < (int) (sizeof functions / sizeof functions[0]); i++) {
        jstring name = (*env)->NewStringUTF(env, functions[i].name);
        if (name == NULL) return;
        (*env)->CallStaticVoidMethod(env, con, reg, conPtr, name, functions[i].args, i);
        (*env)->DeleteLocalRef(env, name);
        if ((*env)->ExceptionCheck(env)) return;
    }
}

/* Inverse of GcCodeEncoder.encode: "GC" and up to four hex digits give 0 to 65535, other codes
 * are base 31 minus the offset. A text that encode can't give yields -1. */
static int64_t gc2int(const char *code) {
    if (toupper((unsigned char) code[0]) != 'G' || toupper((unsigned char) code[1]) != 'C') return -1;
    const char *s = code + 2;
    size_t n = strlen(s);
    int64_t v = 0;
    if (n == 0) return 0;
    if (n <= 4 && strchr(HEX, toupper((unsigned char) s[0])) != NULL) {
        for (size_t i = 0; i < n; i++) {
            const char *p = s[i] ? strchr(HEX, toupper((unsigned char) s[i])) : NULL;
            if (p == NULL) return -1;
            v = v * 16 + (p - HEX);
        }
        return v;
    }
    if (n > 7) return -1;
    for (size_t i = 0; i < n; i++) {
        const char *p = s[i] ? strchr(BASE31, toupper((unsigned char) s[i])) : NULL;
        if (p == NULL) return -1;
        v = v * 31 + (p - BASE31);
    }
    return v - OFFSET;
}

/* GcCodeEncoder.encode, with Java's int arithmetic. */
static void int2gc(int64_t value, char *out) {
    int32_t id = (int32_t) (uint32_t) (uint64_t) value;
    char digits[16];
    int n = 0;
    if (id >= 0 && id <= 65535) {
        for (; id > 0; id /= 16) digits[n++] = HEX[id % 16];
    } else {
        id = (int32_t) ((uint32_t) id + (uint32_t) OFFSET);
        for (; id > 0; id /= 31) digits[n++] = BASE31[id % 31];
    }
    out[0] = 'G'; out[1] = 'C';
    for (int i = 0; i < n; i++) out[2 + i] = digits[n - 1 - i];
    out[2 + n] = 0;
}

static double rad(double deg) { return deg * (M_PI / 180); }

/* Metres on a sphere, as Geopoint.haversineDistance. */
static double distance(double lat1, double lon1, double lat2, double lon2) {
    double dLat = rad(lat2 - lat1), dLon = rad(lon2 - lon1);
    double a = sin(dLat / 2) * sin(dLat / 2) + cos(rad(lat1)) * cos(rad(lat2)) * sin(dLon / 2) * sin(dLon / 2);
    return 2 * 6372800.0 * asin(sqrt(a));
}

/* Degrees from the second point (the device's location) to the first (the cache), -180 to 180,
 * as the list shows it with Geopoint.bearingTo. */
static double bearing(double lat1, double lon1, double lat2, double lon2) {
    double dLon = rad(lon1 - lon2);
    double y = sin(dLon) * cos(rad(lat1));
    double x = cos(rad(lat2)) * sin(rad(lat1)) - sin(rad(lat2)) * cos(rad(lat1)) * cos(dLon);
    return atan2(y, x) * 180 / M_PI;
}

/* The first "bits" bits of the geohash of a point, longitude first, as an integer: points in the
 * same cell have the same value. */
static int64_t geohash(double lat, double lon, int64_t bits) {
    double latLo = -90, latHi = 90, lonLo = -180, lonHi = 180;
    int64_t hash = 0;
    if (bits > 62) bits = 62;
    for (int64_t i = 0; i < bits; i++) {
        double *lo = (i % 2 == 0) ? &lonLo : &latLo, *hi = (i % 2 == 0) ? &lonHi : &latHi;
        double v = (i % 2 == 0) ? lon : lat, mid = (*lo + *hi) / 2;
        hash <<= 1;
        if (v >= mid) { hash |= 1; *lo = mid; } else { *hi = mid; }
    }
    return hash;
}

/* NativeFunction.xFunc: one call of a registered function, through org.sqlite.Function's
 * args(), value_*(int) and result(..). */
JNIEXPORT void JNICALL Java_io_requery_android_database_sqlite_NativeFunction_xFunc(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jint id = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, cls, "id", "I"));
    jmethodID type = (*env)->GetMethodID(env, cls, "value_type", "(I)I");
    jmethodID number = (*env)->GetMethodID(env, cls, "value_double", "(I)D");
    jmethodID integer = (*env)->GetMethodID(env, cls, "value_long", "(I)J");
    jmethodID text = (*env)->GetMethodID(env, cls, "value_text", "(I)Ljava/lang/String;");
    if ((*env)->ExceptionCheck(env)) return;
    int args = functions[id].args;
    double v[4] = { 0, 0, 0, 0 };
    for (int i = 0; i < args; i++) {
        jint t = (*env)->CallIntMethod(env, self, type, i);
        if ((*env)->ExceptionCheck(env)) return;
        if (t == SQLITE_NULL) {
            (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "result", "()V"));
            return;
        }
        if (id != F_GC2INT) v[i] = (*env)->CallDoubleMethod(env, self, number, i);
        if ((*env)->ExceptionCheck(env)) return;
    }
    switch (id) {
    case F_GC2INT: {
        jstring s = (jstring) (*env)->CallObjectMethod(env, self, text, 0);
        if ((*env)->ExceptionCheck(env) || s == NULL) return;
        const char *code = (*env)->GetStringUTFChars(env, s, NULL);
        if (code == NULL) return;
        int64_t r = gc2int(code);
        (*env)->ReleaseStringUTFChars(env, s, code);
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "result", "(J)V"), (jlong) r);
        return;
    }
    case F_INT2GC: {
        char out[24];
        int2gc((*env)->CallLongMethod(env, self, integer, 0), out);
        if ((*env)->ExceptionCheck(env)) return;
        jstring s = (*env)->NewStringUTF(env, out);
        if (s == NULL) return;
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "result", "(Ljava/lang/String;)V"), s);
        return;
    }
    case F_DISTANCE:
    case F_BEARING: {
        double r = id == F_DISTANCE ? distance(v[0], v[1], v[2], v[3]) : bearing(v[0], v[1], v[2], v[3]);
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "result", "(D)V"), r);
        return;
    }
    case F_GEOHASH: {
        int64_t bits = (*env)->CallLongMethod(env, self, integer, 2);
        if ((*env)->ExceptionCheck(env)) return;
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "result", "(J)V"), (jlong) geohash(v[0], v[1], bits));
        return;
    }
    }
}
