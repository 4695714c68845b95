#!/usr/bin/env bash
# Android steps of the Maven build (run by the pom in generate-sources), since Maven itself knows no AAR:
# unpacks each AAR that copy-dependencies put in target/aar (compile) and target/aar-test (test), puts its
# classes.jar's classes on the compile or test class path (target/classes, target/test-classes), runs Debian's
# aapt over the app's res and every AAR's res to write R.java for com.nornetec and each library package that
# uses an R of its own, packs the resources into target/app.ap_, and tells Robolectric where that apk is.
set -euo pipefail
base=$1 target=$2 packages=$3 framework=$4
cd "$base"
unpack() {  # $1: folder of AARs, $2: where their classes go
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
  done
  return 0
}
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"
res=(-S src/main/res)
for dir in "$target"/aar/*/res; do
  [ -n "$(ls -A "$dir" 2>/dev/null)" ] && res+=(-S "$dir")
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res[@]}" --extra-packages "$packages" -I "$framework" -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_custom_package=com.nornetec
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
PROPS
