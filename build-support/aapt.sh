#!/bin/bash
# Unpacks the AARs that copy-dependencies left in target/aar (test ones in target/taar),
# then links app and library resources with aapt into R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target u=target/aars fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $u $t/generated-sources/r; mkdir -p $u $t/classes $t/test-classes $t/generated-sources/r
for f in $t/aar/*.aar; do unzip -qo "$f" -d $u/$(basename "$f" .aar); done
for f in $t/taar/*.aar; do unzip -qo "$f" classes.jar -d $t/tx; unzip -qo $t/tx/classes.jar -d $t/test-classes; done
s=() p=()
for d in $u/*; do
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  [ -d $d/res ] || continue
  # aapt 10 wants <item type="id"> and no format on redeclared android: attrs
  find $d/res -name '*.xml' -path '*/values*' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  s+=(-S $d/res)
  [ -s $d/R.txt ] && p+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
aapt package -f -x -M build-support/lstar/AndroidManifest.xml -S build-support/lstar/res -F $t/lstar.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw -I $t/lstar.apk -S src/main/res "${s[@]}" \
  --extra-packages "$(IFS=:; echo "${p[*]}")" -J $t/generated-sources/r -F $t/resources.ap_ 2>&1 | sed "/^ResourceType W/d"
