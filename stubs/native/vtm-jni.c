/*
 * Stand-in for VTM's native library "vtm-jni", which org.oscim.android.MapView loads; the served
 * one is built for Android only. Built by build/android.sh with gcc and the JDK's jni.h.
 *
 * - org.oscim.renderer.GLMatrix: 4x4 float matrices, column-major as OpenGL keeps them, with
 *   their real math (products, transpose, rotation, projection of points).
 * - org.oscim.utils.TessJNI: the polygon tessellator. It yields no triangles: tessContour2D fails
 *   and every count is 0.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define GLM(name) JNICALL Java_org_oscim_renderer_GLMatrix_##name
#define TESS(name) JNICALL Java_org_oscim_utils_TessJNI_##name
#define M(p) ((float *) (intptr_t) (p))

static void identity(float *m) { memset(m, 0, 16 * sizeof(float)); m[0] = m[5] = m[10] = m[15] = 1; }

/* r = a * b; r may be a or b */
static void mul(float *r, const float *a, const float *b) {
    float t[16];
    for (int i = 0; i < 4; i++)
        for (int j = 0; j < 4; j++) {
            float s = 0;
            for (int k = 0; k < 4; k++) s += a[i + 4 * k] * b[k + 4 * j];
            t[i + 4 * j] = s;
        }
    memcpy(r, t, sizeof(t));
}

/* projects the point at v (z = 0 for 2D) into d, dividing by w */
static void project(const float *m, const float *v, float *d, int dims) {
    float z = dims == 3 ? v[2] : 0, w = m[3] * v[0] + m[7] * v[1] + m[11] * z + m[15], r[3];
    for (int i = 0; i < dims; i++) r[i] = (m[i] * v[0] + m[i + 4] * v[1] + m[i + 8] * z + m[i + 12]) / w;
    memcpy(d, r, dims * sizeof(float));
}

static void projectAll(JNIEnv *env, jlong p, jfloatArray src, jint srcOff, jfloatArray dst, jint dstOff, jint cnt, int dims) {
    float *s = (*env)->GetFloatArrayElements(env, src, NULL);
    float *d = dst == src ? s : (*env)->GetFloatArrayElements(env, dst, NULL);
    for (int i = 0; i < cnt; i++) project(M(p), s + srcOff + i * dims, d + dstOff + i * dims, dims);
    if (d != s) (*env)->ReleaseFloatArrayElements(env, dst, d, 0);
    (*env)->ReleaseFloatArrayElements(env, src, s, d == s ? 0 : JNI_ABORT);
}

JNIEXPORT jlong GLM(alloc)(JNIEnv *env, jclass c) { float *m = malloc(16 * sizeof(float)); identity(m); return (jlong) (intptr_t) m; }
JNIEXPORT void GLM(delete)(JNIEnv *env, jclass c, jlong p) { free(M(p)); }
JNIEXPORT jobject GLM(getBuffer)(JNIEnv *env, jclass c, jlong p) { return (*env)->NewDirectByteBuffer(env, M(p), 16 * sizeof(float)); }
JNIEXPORT void GLM(set)(JNIEnv *env, jclass c, jlong p, jfloatArray a) { (*env)->GetFloatArrayRegion(env, a, 0, 16, M(p)); }
JNIEXPORT void GLM(get)(JNIEnv *env, jclass c, jlong p, jfloatArray a) { (*env)->SetFloatArrayRegion(env, a, 0, 16, M(p)); }
JNIEXPORT void GLM(copy)(JNIEnv *env, jclass c, jlong p, jlong o) { memcpy(M(p), M(o), 16 * sizeof(float)); }
JNIEXPORT void GLM(identity)(JNIEnv *env, jclass c, jlong p) { identity(M(p)); }
JNIEXPORT void GLM(smul)(JNIEnv *env, jclass c, jlong p, jlong a, jlong b) { mul(M(p), M(a), M(b)); }
JNIEXPORT void GLM(smulrhs)(JNIEnv *env, jclass c, jlong p, jlong rhs) { mul(M(p), M(p), M(rhs)); }
JNIEXPORT void GLM(smullhs)(JNIEnv *env, jclass c, jlong p, jlong lhs) { mul(M(p), M(lhs), M(p)); }
JNIEXPORT void GLM(strans)(JNIEnv *env, jclass c, jlong p, jlong o) {
    float t[16];
    for (int i = 0; i < 16; i++) t[i] = M(o)[(i % 4) * 4 + i / 4];
    memcpy(M(p), t, sizeof(t));
}
JNIEXPORT void GLM(prj)(JNIEnv *env, jclass c, jlong p, jfloatArray v) { projectAll(env, p, v, 0, v, 0, 1, 3); }
JNIEXPORT void GLM(prj3D)(JNIEnv *env, jclass c, jlong p, jfloatArray v, jint off, jint cnt) { projectAll(env, p, v, off, v, off, cnt, 3); }
JNIEXPORT void GLM(prj2D)(JNIEnv *env, jclass c, jlong p, jfloatArray v, jint off, jint cnt) { projectAll(env, p, v, off, v, off, cnt, 2); }
JNIEXPORT void GLM(prj2D2)(JNIEnv *env, jclass c, jlong p, jfloatArray s, jint so, jfloatArray d, jint doff, jint cnt) { projectAll(env, p, s, so, d, doff, cnt, 2); }
/* rotation by a degrees about the axis (x, y, z) */
JNIEXPORT void GLM(setRotation)(JNIEnv *env, jclass c, jlong p, jfloat a, jfloat x, jfloat y, jfloat z) {
    float *m = M(p), len = sqrtf(x * x + y * y + z * z), r = a * (float) M_PI / 180, s = sinf(r), co = cosf(r), nc = 1 - co;
    x /= len; y /= len; z /= len;
    identity(m);
    m[0] = x * x * nc + co;     m[4] = x * y * nc - z * s; m[8] = z * x * nc + y * s;
    m[1] = x * y * nc + z * s; m[5] = y * y * nc + co;     m[9] = y * z * nc - x * s;
    m[2] = z * x * nc - y * s; m[6] = y * z * nc + x * s; m[10] = z * z * nc + co;
}
JNIEXPORT void GLM(setScale)(JNIEnv *env, jclass c, jlong p, jfloat x, jfloat y, jfloat z) { float *m = M(p); identity(m); m[0] = x; m[5] = y; m[10] = z; }
JNIEXPORT void GLM(setTranslation)(JNIEnv *env, jclass c, jlong p, jfloat x, jfloat y, jfloat z) { float *m = M(p); identity(m); m[12] = x; m[13] = y; m[14] = z; }
JNIEXPORT void GLM(setTransScale)(JNIEnv *env, jclass c, jlong p, jfloat x, jfloat y, jfloat s) { float *m = M(p); identity(m); m[0] = m[5] = s; m[12] = x; m[13] = y; }
JNIEXPORT void GLM(setValueAt)(JNIEnv *env, jclass c, jlong p, jint i, jfloat v) { M(p)[i] = v; }
/* moves depth by a small step per delta, as VTM does to keep layers apart */
JNIEXPORT void GLM(addDepthOffset)(JNIEnv *env, jclass c, jlong p, jint delta) { M(p)[10] *= 1 + delta / 2048.0f; }

JNIEXPORT jlong TESS(newTess)(JNIEnv *env, jclass c, jint size) { return 1; }
JNIEXPORT void TESS(freeTess)(JNIEnv *env, jclass c, jlong t) { }
JNIEXPORT void TESS(addContour)(JNIEnv *env, jclass c, jlong t, jint size, jfloatArray v, jint stride, jint off, jint n) { }
JNIEXPORT void TESS(addMultiContour2D)(JNIEnv *env, jclass c, jlong t, jintArray idx, jfloatArray v, jint off, jint n) { }
JNIEXPORT jint TESS(tessContour2D)(JNIEnv *env, jclass c, jlong t, jint w, jint e, jint poly, jint size) { return 0; }
JNIEXPORT jint TESS(getVertexCount)(JNIEnv *env, jclass c, jlong t) { return 0; }
JNIEXPORT jint TESS(getElementCount)(JNIEnv *env, jclass c, jlong t) { return 0; }
JNIEXPORT jboolean TESS(getVertices)(JNIEnv *env, jclass c, jlong t, jfloatArray out, jint off, jint n) { return JNI_FALSE; }
JNIEXPORT void TESS(getVerticesS)(JNIEnv *env, jclass c, jlong t, jshortArray out, jint off, jint n, jfloat scale) { }
JNIEXPORT jboolean TESS(getVertexIndices)(JNIEnv *env, jclass c, jlong t, jintArray out, jint off, jint n) { return JNI_FALSE; }
JNIEXPORT jboolean TESS(getElements)(JNIEnv *env, jclass c, jlong t, jintArray out, jint off, jint n) { return JNI_FALSE; }
JNIEXPORT void TESS(getElementsS)(JNIEnv *env, jclass c, jlong t, jshortArray out, jint off, jint n) { }
JNIEXPORT void TESS(getElementsWithInputVertexIds)(JNIEnv *env, jclass c, jlong t, jshortArray out, jint off, jint n, jint vo) { }
