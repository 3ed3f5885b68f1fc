#!/bin/bash
set -euo pipefail
shopt -s nullglob
A=target/aar X=target/aarx R=target/generated-sources/r
rm -rf $X $R && mkdir -p $X/ids/values $R target/classes target/test-classes/com/android/tools
S=() L=()
for f in $A/*.aar target/aar-test/*.aar; do
  n=${f##*/} d=$X/${n%.aar} o=target/classes
  [[ $f == $A/* ]] || { [ -e $A/$n ] && continue; o=target/test-classes; }
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do unzip -qo $j -d $o; done
  [[ $o == target/classes && -d $d/res ]] || continue
  find $d/res -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' {} +
  S+=(-S $d/res)
  [ -s $d/R.txt ] && L+=(p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1) $d/R.txt)
done
{ echo '<resources>'; grep -rhoE '@\+id/\w+' src/main/res $X/*/res | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'; echo '</resources>'; } > $X/ids/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -S $X/ids \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.a2.pay --output-text-symbols $X -J $R -F target/resources.ap_
awk -v o=$R 'function z(){if(f){print (c?"}":"")"}">f;close(f)}c=""}
NR==FNR{v[$2" "$3]=$1" "$3"=";for(i=4;i<=NF;i++)v[$2" "$3]=v[$2" "$3]" "$i;next}
FNR==1{z();d=p;gsub(/\./,"/",d);system("mkdir -p "o"/"d);f=o"/"d"/R.java";print "package "p";public final class R{">f}
($2" "$3) in v{if($2!=c){if(c)print "}">f;c=$2;print "public static final class "c"{">f}print "public static final "v[$2" "$3]";">f}
END{z()}' $X/R.txt "${L[@]}"
printf 'android_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_resource_apk=%s/target/resources.ap_\nandroid_merged_assets=%s/src/main/assets\nandroid_custom_package=com.a2.pay\n' $PWD $PWD $PWD > target/test-classes/com/android/tools/test_config.properties
