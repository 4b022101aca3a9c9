#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (and target/test-aars), links the app's and the
# libraries' resources with Debian's aapt2 against framework-res.apk, keeping the ids of the
# hand-kept R.java, and writes the file through which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res $T/generated-sources/r
mkdir -p $T/aar $T/res $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

packages=()
links=()
for aar in $T/aars/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    $AAPT2 compile --dir "$dir/res" -o "$T/res/$(basename "$dir").zip"
    links+=(-R "$T/res/$(basename "$dir").zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -qo "$aar" classes.jar -d $T/test-aars/tmp && unzip -qo $T/test-aars/tmp/classes.jar -d $T/test-classes
done

# Ids pinned from the hand-kept R classes; R writes a style's dots as underscores.
awk '/static final class/ {type=$5}
     /static int [A-Za-z_0-9]+ = [0-9]+;/ && type != "styleable" {printf "com.gallavel.anime.widget:%s/%s = 0x%x\n", type, $4, $6}' \
  src/main/java/com/gallavel/anime/widget/R.java src/main/java/androidx/lifecycle/viewmodel/savedstate/R.java |
while read -r line; do
  name=${line#*style/}; name=${name%% *}
  if [[ $line == *:style/* ]] && ! grep -rqs "<style name=\"$name\"" src/main/res/values; then line=${line/$name/${name//_/.}}; fi
  echo "$line"
done > $T/res/stable-ids.txt

$AAPT2 compile --dir src/main/res -o $T/res/app.zip
extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'com.gallavel.anime.widget\|androidx.lifecycle.viewmodel.savedstate' | sort -u | paste -sd:)
$AAPT2 link --auto-add-overlay --non-final-ids --manifest src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${links[@]}" -R $T/res/app.zip -A src/main/assets --stable-ids $T/res/stable-ids.txt \
  --extra-packages "$extra" --java $T/generated-sources/r -o $T/resources.ap_
# The app's own R (and the savedstate one) stay the hand-kept ones in src/main/java.
rm -f $T/generated-sources/r/com/gallavel/anime/widget/R.java

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.gallavel.anime.widget
PROPS
