#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of every AAR dependency into target/classes,
# and makes R.java and target/resources.ap_ with Debian's aapt2 from the AARs' res and src/main/res.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aapt $T/generated-sources/r $T/test-config/com/android/tools
exec 9>$T/aapt.lock && flock 9

# 1. AAR classes and compiled resources (once per AAR set)
stamp=$T/aapt/aars.stamp
if [ ! -f $stamp ] || [ -n "$(find $T/aars -newer $stamp -name '*.aar' 2>/dev/null)" ]; then
  rm -rf $T/aapt/aar && mkdir -p $T/aapt/aar
  : > $T/aapt/packages.txt
  for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aapt/aar/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || true; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o $T/aapt/$name.zip
    fi
    if [ -s "$dir/R.txt" ]; then
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> $T/aapt/packages.txt
    fi
  done
  touch $stamp
fi

# 2. A tiny `android` package with the framework attributes newer than framework-res.apk (API 29)
if [ ! -f $T/aapt/android-extra.apk ]; then
  jar=$(find ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2 -name '*.jar' | head -1)
  x=$T/aapt/android-extra; rm -rf $x; mkdir -p $x/res/values
  aapt2 dump resources $FRAMEWORK | sed -n 's/^ *resource 0x\([0-9a-f]*\) attr\/\([A-Za-z0-9_]*\).*/\2/p' | sort -u > $x/old.txt
  javap -constants -cp "$jar" 'android.R$attr' | sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \([0-9-]*\);/\1 \2/p' > $x/all.txt
  {
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    while read n id; do
      grep -qx "$n" $x/old.txt && continue
      printf '<attr name="%s" format="string|reference|boolean|integer|float|dimension|color|enum|flags" />\n' "$n"
      printf '<public type="attr" name="%s" id="0x%08x" />\n' "$n" "$id"
    done < $x/all.txt
    echo '</resources>'
  } > $x/res/values/attrs.xml
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n' > $x/AndroidManifest.xml
  aapt package -x -f -M $x/AndroidManifest.xml -S $x/res -F $T/aapt/android-extra.apk
fi

# 3. The app's resources, linked last so that they win
rm -f $T/aapt/app.zip
aapt2 compile --dir src/main/res -o $T/aapt/app.zip
rm -rf $T/aapt/r && mkdir -p $T/aapt/r
args=()
for z in $T/aapt/*.zip; do [ "$z" != $T/aapt/app.zip ] && args+=(-R "$z"); done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -I $FRAMEWORK -I $T/aapt/android-extra.apk --manifest src/main/AndroidManifest.xml \
  "${args[@]}" -R $T/aapt/app.zip "${assets[@]}" --auto-add-overlay \
  --java $T/aapt/r --extra-packages "$(sort -u $T/aapt/packages.txt | paste -sd:)" \
  -o $T/aapt/resources.ap_
mv -f $T/aapt/resources.ap_ $T/resources.ap_
rm -rf $T/generated-sources/r && mv $T/aapt/r $T/generated-sources/r

# 4. Robolectric's test config
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fenrorex.app51zxw
P
