#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes onto the class path, res/ for aapt),
# runs Debian's aapt over the app's resources and theirs, and tells Robolectric where the
# packaged resources and the manifest are. Run by the pom at generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/classes/com/android/tools

res_args=() packages=(com.wood.lumber.out)
for aar in $t/aar/*/*.aar; do
  name=$(basename "$aar" .aar)
  x=$t/aar-x/$name
  unzip -q -o "$aar" -d "$x"
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d $t/classes -x 'META-INF/*'
  # Kotlin finds a library's top-level functions (the -ktx extensions) through its .kotlin_module
  [ -f "$x/classes.jar" ] && { unzip -q -o "$x/classes.jar" 'META-INF/*.kotlin_module' -d $t/classes >/dev/null 2>&1 || true; }
  for jar in "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/*'; done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # what Debian's aapt (v1) does not take as the AARs write it
    find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr[^>]*name="android:/s#[[:space:]]+format="[^"]*"##g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#"android:lStar"#"android_lStar"#g' {} +
    # an id that a layout names before it declares it
    find "$x/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
    res_args+=(-S "$x/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  fi
done

# the packages of the code that use R: one resource set gives an R in each
packages+=(com.zaldelia.ixtafen.timber com.zaldelia.lib.ixtafen com.zaldelia.lib.ui com.ixtafen.policy
  com.ixtafen.lib.config com.ixtafen.lib.event com.ixtafen.lib.ui.billing com.ixtafen.lib.ui.config
  com.ixtafen.lib.ui.console com.ixtafen.lib.ui.event com.ixtafen.android.feedback)
extra=$(IFS=:; echo "${packages[*]:1}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" \
  "${assets[@]}" \
  --extra-packages "$extra" \
  -J $t/generated-sources/r \
  -F $t/resources.ap_

cat > $t/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.wood.lumber.out
EOF
