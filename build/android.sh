#!/usr/bin/env bash
# Android build step (Maven's generate-sources phase): unpacks the AAR libraries, puts their
# classes where javac and surefire see them, merges the app's and the AARs' res/ with Debian's
# aapt into R classes and a resource apk, builds the sqlite3x and vtm-jni stand-ins from
# stubs/native, and writes the config Robolectric reads. Usage: android.sh <basedir> <build dir>
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(); pkgs=()
for f in "$out"/aars/*.aar; do
  name=$(basename "$f" .aar); dir="$out/aar/$name"
  sum=$(cksum < "$f")
  if [ "$(cat "$dir/.done" 2>/dev/null)" != "$sum" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
    echo "$sum" > "$dir/.done"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# the icon-font stand-in's file (stubs/java/com/mikepenz/gcdroid_font_typeface_library): Debian's DejaVu Sans
mkdir -p "$out/stub-assets/fonts"; cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$out/stub-assets/fonts/gcdroid-font.ttf"
assets+=(-A "$out/stub-assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" -I "$fw" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
if [ -d "$base/stubs/native" ]; then
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  src=(); for f in "$base"/stubs/native/*.c; do [ "${f##*/}" = vtm-jni.c ] || src+=("$f"); done
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" "${src[@]}" \
    -lm -o "$out/libsqlite3x.so"
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" "$base/stubs/native/vtm-jni.c" \
    -lm -o "$out/libvtm-jni.so"
fi
cat > "$out/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.evrevia
P
