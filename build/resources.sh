#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and links
# every resource folder with Debian's aapt into target/resources.ap_ and R classes.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  case "$name" in monitor-*|espresso-idling-resource-*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$dir/res" ]; then
    # aapt 10 reads an older resource format than these AARs are written in
    rm -rf "$dir"/res/*-v3[0-9]
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/(<attr name="android:[^"]*")[^>]*format="[^"]*"/\1/g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$extra"
# these two R classes are kept in src/main/java
rm -f "$T/generated-sources/r/androidx/browser/R.java" "$T/generated-sources/r/androidx/cardview/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.rensabex.autotaxiview
EOF
