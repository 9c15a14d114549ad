#!/usr/bin/env bash
# Puts the classes of the fetched AARs and jars on the class path (target/classes, target/test-classes),
# generates R with Debian's aapt from the app's and the libraries' resources, and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
unpack() { # $1 = lib folder, $2 = classes folder
  mkdir -p "$2" $T/aar
  for f in "$1"/*; do
    n=$(basename "$f"); n=${n%.*}
    if [[ $f == *.aar ]]; then
      rm -rf "$T/aar/$n"; unzip -qo "$f" -d "$T/aar/$n"
      [ -f "$T/aar/$n/classes.jar" ] && unzip -qo "$T/aar/$n/classes.jar" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/versions/*' 2>/dev/null || true
    else
      unzip -qo "$f" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/versions/*' 'module-info.class' 2>/dev/null || true
    fi
  done
}
unpack $T/libs/main $T/classes
unpack $T/libs/test $T/test-classes
res=(); pkgs=()
for d in $T/aar/*; do
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs+=("$pkg"); [ -d "$d/res" ] && res+=(-S "$d/res")
done
# aapt reads ids only in the older <item type="id"> form
# and the framework it knows (API 29) has no android:lStar
find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' -e '/android:lStar/d' {} +
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I $FW -J $T/generated-sources/r -F $T/app-res.apk
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app-res.apk
android_custom_package=com.telvifen.app
PROPS
