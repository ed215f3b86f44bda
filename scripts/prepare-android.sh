#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unzips the AARs' classes into target/classes and their res
# for aapt, mends the library res that Debian's aapt 1 cannot read, links all res into R and
# target/resources.ap_, tells Robolectric where they are, and builds the app's native libraries.
# Usage: prepare-android.sh JAVA_HOME
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME_DIR="$1"
T="$PWD/target"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/generated-sources/r" "$T/native" "$T/aar-stamp"

packages=()
res_args=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-res/$name"
  if [ ! -f "$T/aar-stamp/$name" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    rm -rf "$dir"/classes.jar "$dir"/libs
    if [ -d "$dir/res" ]; then
      # aapt 1 mends: <id> items, android: attrs redeclared with a format, forward @id references.
      find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g' \
        -e 's/(<attr[^>]*name="android:[^"]*")[^>]*format="[^"]*"/\1/g'
      find "$dir/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's/"@id\//"@+id\//g'
    fi
    touch "$T/aar-stamp/$name"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.dalneren.cut.paste.photo$' | paste -sd: -)
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$T/aapt/android-14.jar" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
EOF

# The app's own native libraries: src/main/c/NAME.c becomes target/native/libNAME.so.
for c in src/main/c/*.c; do
  [ -f "$c" ] || continue
  lib="$T/native/lib$(basename "$c" .c).so"
  if [ ! -f "$lib" ] || [ "$c" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" "$c" -o "$lib" -lm
  fi
done
