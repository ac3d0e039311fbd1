#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources (pom.xml):
# jetify the support-library AARs, unpack every AAR (classes into target/classes, the test-scope
# ones into target/test-classes), compile the resources with Debian's aapt into R and
# target/resources.ap_, and write Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

java -cp "$JETIFIER_CLASSPATH" build/Jetify.java "$T/aar/main" "$T"/aar/support/*.aar

rm -rf "$T/aar/unpacked"; mkdir -p "$T/aar/unpacked"
res_dirs=()
packages=()
unpack() { # AAR, folder its classes go to
    local dir="$T/aar/unpacked/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
        # API 29's framework has no android:lStar, and aapt1 takes ids only as <item type="id">.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar/test/*.aar; do unpack "$aar" "$T/test-classes"; done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_dirs[@]}" -A src/main/assets -J "$T/generated-sources/r" \
    -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.priralin.dailyconfesson
PROPS
