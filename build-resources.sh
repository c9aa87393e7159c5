#!/usr/bin/env bash
# Run by the build (pom.xml) before compiling: unpacks the AARs that Maven copied to target/aars
# (classes to the class paths, res/ to aapt), has aapt write R and the resource package, and
# writes the test_config.properties through which Robolectric finds them.
# Argument: the framework-res.apk that aapt links against.
set -e
t=target
res=
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar/$n
  unzip -qo "$a" -d $d
  case $n in
    androidx.*) c=$t/test-classes ;;  # Robolectric's own AARs
    *) c=$t/classes; if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then res="$res -S $d/res"; fi ;;
  esac
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $c -x 'META-INF/*'; fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -I "$1" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.constraint:android.support.coordinatorlayout:hotchemi.android.rate \
  -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=seltavik.test\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
