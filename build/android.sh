#!/usr/bin/env bash
# Build steps Maven has no plugin for here: unpacks the AARs (classes into target/classes,
# resources to aapt2), links the app's resources into the APK Robolectric reads with the R classes,
# writes Robolectric's test_config.properties and builds the native stand-in libil2cpp.so.
# Arguments: the build directory, the framework resources APK, the JDK's home.
set -euo pipefail
target=$1 framework=$2 jdk=$3
base=$(cd "$(dirname "$0")/.." && pwd)

rm -rf "$target/aar-unpacked" "$target/flat" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/flat" "$target/generated-sources/r" "$target/classes" \
         "$target/native" "$target/test-classes/com/android/tools"

packages=com.valtavik.external
overlays=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$target/flat/$name.zip"
        overlays+=(-R "$target/flat/$name.zip")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done

aapt2 compile --dir "$base/src/main/res" -o "$target/flat/app.zip"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
    "${overlays[@]}" -R "$target/flat/app.zip" --auto-add-overlay \
    "${assets[@]}" --java "$target/generated-sources/r" --extra-packages "$packages" \
    -o "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.valtavik.main
PROPS

gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    "$base/stubs/native/il2cpp.c" -o "$target/native/libil2cpp.so"
