#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources):
# unpacks the AARs that the dependency plugin copied to target/aar-files, rewrites the old android.support ones to AndroidX,
# makes their res readable by Debian's aapt 1, runs aapt over the app's res and theirs (R.java + resource package),
# unpacks their classes into target/classes (Robolectric's own AARs into target/test-classes) and tells Robolectric where the manifest and resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
# libraries still built on android.support; stripe is only compiled against (the code that uses it is never run), so its res stay out
jetify='library-1.1.5|library-material-1.1.0|library-2.0.3|stripe-android-8.7.0'
classes_only='stripe-android-8.7.0'

mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

if [ ! -f "$target/aar/.done" ]; then
  todo=()
  for f in "$target"/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    if [[ "$n" =~ ^($jetify)$ ]]; then todo+=("$f" "$target/aar-files/$n.jetified"); fi
  done
  if [ ${#todo[@]} -gt 0 ]; then
    mvn -q -f "$base/build/jetifier/pom.xml" dependency:build-classpath -Dmdep.outputFile="$target/jetifier.cp"
    java -cp "$(cat "$target/jetifier.cp")" "$base/build/jetifier/Jetify.java" "${todo[@]}"
  fi
  for f in "$target"/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    src="$f"; [ -f "$target/aar-files/$n.jetified" ] && src="$target/aar-files/$n.jetified"
    rm -rf "$target/aar/$n"; mkdir -p "$target/aar/$n"
    unzip -q -o "$src" -d "$target/aar/$n"
    if [[ "$n" =~ ^($classes_only)$ ]]; then rm -rf "$target/aar/$n/res"; fi
    # aapt 1 reads no aapt2-isms: <id name=".."/>, format= on android: attrs inside styleables, @id/ used before it is declared
    if [ -d "$target/aar/$n/res" ]; then
      find "$target/aar/$n/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]+)"\s*>\s*</id>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g'
      find "$target/aar/$n/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    for j in "$target/aar/$n/classes.jar" "$target/aar/$n"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$target/classes"
    done
  done
  touch "$target/aar/.done"
fi
if [ ! -f "$target/test-classes/.aars" ]; then
  for f in "$target"/aar-test-files/*.aar; do
    unzip -q -o -p "$f" classes.jar > "$target/aar/test-classes.jar"
    unzip -q -o "$target/aar/test-classes.jar" -x 'META-INF/*' -d "$target/test-classes"
  done
  touch "$target/test-classes/.aars"
fi

res_args=(-S "$base/src/main/res")
packages=()
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.cardview.R is the first commit's own (src/main/java), pinned by res/values/public.xml: no second one
  [ -n "$p" ] && [ "$p" != androidx.cardview ] && [ -d "$d/res" ] && packages+=("$p")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.gauravk.bubblebarsample
PROPS
