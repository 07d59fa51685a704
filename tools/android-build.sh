#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).
# Unpacks the AARs, puts their classes on the class path, links all resources with aapt2 against
# Debian's framework-res.apk, writes R for the app, its extra packages and every library, and writes
# Robolectric's test_config.properties.
# Inputs (environment): BASEDIR TARGET APPLICATION_ID NAMESPACE EXTRA_R_PACKAGES MIN_SDK TARGET_SDK FRAMEWORK_RES
set -euo pipefail
A="$TARGET/android"
mkdir -p "$A/flat" "$A/assets" "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r"

# 1. AARs: unpack, classes into the output folders, resources compiled once each
unpack() { # $1 = folder of .aar files, $2 = unpack root, $3 = classes folder
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$2/$name"; stamp="$dir/.stamp"
    if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qqo "$aar" -x 'jni/*' 'lint.jar' 'annotations.zip' -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$3"
      done
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$A/flat/lib-$name.zip"
      fi
      touch "$stamp"
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$A/assets/"
  done
  return 0
}
unpack "$TARGET/aar-files/main" "$TARGET/aar" "$TARGET/classes"
unpack "$TARGET/aar-files/test" "$TARGET/aar-test" "$TARGET/test-classes"

# 2. App resources, assets and manifest (package = applicationId, ".Foo" names = namespace)
app_flat="$A/flat/app.zip"
if [ ! -f "$app_flat" ] || [ -n "$(find "$BASEDIR/src/main/res" -newer "$app_flat" -print -quit)" ]; then
  rm -f "$app_flat"; aapt2 compile --dir "$BASEDIR/src/main/res" -o "$app_flat"
fi
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$A/assets/"
sed -z -e "s/\(<manifest[^>]*package=\"\)[^\"]*\"/\1$APPLICATION_ID\"/" \
       -e "s/android:name=\"\.\([^\"]*\)\"/android:name=\"$NAMESPACE.\1\"/g" \
       "$BASEDIR/src/main/AndroidManifest.xml" > "$A/AndroidManifest.xml.new"
cmp -s "$A/AndroidManifest.xml.new" "$A/AndroidManifest.xml" 2>/dev/null \
  && rm "$A/AndroidManifest.xml.new" || mv "$A/AndroidManifest.xml.new" "$A/AndroidManifest.xml"

# 3. Link (skipped when nothing changed)
apk="$A/resources.ap_"
if [ ! -f "$apk" ] || [ -n "$(find "$A/AndroidManifest.xml" "$A/flat" "$A/assets" "$0" -newer "$apk" -print -quit)" ]; then
  libs=(); for f in "$A"/flat/lib-*.zip; do [ -f "$f" ] && libs+=(-R "$f"); done
  rm -rf "$TARGET/generated-sources/r"; mkdir -p "$TARGET/generated-sources/r"
  aapt2 link -o "$apk" -I "$FRAMEWORK_RES" --manifest "$A/AndroidManifest.xml" \
    --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" --version-code 1 --version-name 1.0 \
    --custom-package "$NAMESPACE" --extra-packages "$EXTRA_R_PACKAGES" \
    --java "$TARGET/generated-sources/r" --output-text-symbols "$A/R.txt" --auto-add-overlay \
    -A "$A/assets" "${libs[@]}" -R "$app_flat"
  # 4. One R per library package, with the library's own symbols and the app's values
  for dir in "$TARGET"/aar/*/; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && [ "$pkg" != "$NAMESPACE" ] || continue
    out="$TARGET/generated-sources/r/${pkg//.//}"; [ -f "$out/R.java" ] && continue
    mkdir -p "$out"
    awk -v pkg="$pkg" '
      FNR==NR { v[$2" "$3]=$0; next }
      { key=$2" "$3; if (!(key in v)) next; split(v[key], f, " "); val=v[key]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
        cls[$2]=cls[$2] "    public static " ($1=="int[]" ? "final int[] " : "final int ") $3 " = " val ";\n" }
      END { print "package " pkg ";\npublic final class R {"
            for (c in cls) print "  public static final class " c " {\n" cls[c] "  }"
            print "}" }' "$A/R.txt" "$dir/R.txt" > "$out/R.java"
  done
fi

# 5. Robolectric's view of the app
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$A/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$NAMESPACE
EOT
