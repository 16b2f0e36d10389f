#!/usr/bin/env bash
# The resource step of the Maven build (generate-sources): unpacks the AARs that Maven copied into
# target/aars and target/test-aars, puts their classes on the class path, and packages
# src/main/res with the libraries' res/ through aapt into target/resources.ap_, the resource apk
# that Robolectric loads. It writes an R.java for every library package; the app's own R is the
# committed src/main/java/com/elrofen/alexandria/R.java, whose ids res/values/public.xml pins.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=()
packages=()
for kind in aars test-aars; do
  out=$T/classes
  [ "$kind" = test-aars ] && out=$T/test-classes
  for aar in "$T/$kind"/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$kind" = aars ] && [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

# aapt (v1) reads newer library resources only after these edits.
python3 - "$T/aar" <<'EOF'
import glob, re, sys
for path in glob.glob(sys.argv[1] + "/*/res/values*/*.xml"):
    text = open(path, encoding="utf-8").read()
    text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda tag: re.sub(r'\s+format="[^"]*"', "", tag.group(0)), text)
    def dedupe(match):
        seen = set()
        def once(attr):
            if attr.group(1) in seen:
                return ""
            seen.add(attr.group(1))
            return attr.group(0)
        return re.sub(r'\s*<attr name="([^"]*)"\s*/>', once, match.group(0))
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)
    open(path, "w", encoding="utf-8").write(text)
for path in glob.glob(sys.argv[1] + "/*/res/layout*/*.xml"):
    text = open(path, encoding="utf-8").read()
    open(path, "w", encoding="utf-8").write(text.replace('"@id/', '"@+id/'))
EOF

extra=$(printf '%s\n' "${packages[@]}" | grep -vx com.elrofen.alexandria | sort -u | paste -sd:)
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" \
  -J "$T/generated-sources/r" --extra-packages "$extra"
rm "$T/generated-sources/r/com/elrofen/alexandria/R.java"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.elrofen.alexandria
EOF
