# Unpacks the AARs onto the class path and makes R from src/main/res (run by Maven at generate-sources).
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes
RES=""; PKGS=""
for a in $T/aar/*.aar; do
  n=${a%.aar}; rm -rf $n; mkdir -p $n; (cd $n && unzip -qo ../$(basename $a))
  [ -f $n/classes.jar ] && (cd $T/classes && unzip -qo ../../$n/classes.jar -x 'META-INF/*')
  [ -d $n/res ] && RES="$RES -S $n/res"
  [ -s $n/R.txt ] && PKGS="$PKGS:$(grep -o 'package="[^"]*"' $n/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PKGS#:}
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.gku.xtugo\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
