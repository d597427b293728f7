#!/bin/bash
# Prepares what Maven can't: the Android libraries (AARs) named in pom.xml's "aars" profile and the
# app's resources. Leaves build/aar-classes.jar (every AAR's classes.jar and the libraries' generated
# R classes; pom.xml puts it on the class path) and build/test-res (res.apk, manifest and
# com/android/tools/test_config.properties, which Robolectric reads).
# Needs Debian's aapt, android-framework-res and unzip, and npm (for react-native-splash-screen).
set -euo pipefail
cd "$(dirname "$0")/.."
npm install --ignore-scripts --no-audit --no-fund --legacy-peer-deps
B=$PWD/build
rm -rf "$B"
mkdir -p "$B"/{aar,gen,gen-res/values,cls,test-res/com/android/tools}
mvn -B -q -Paars dependency:copy-dependencies -DincludeTypes=aar -DexcludeTransitive=true \
  -DoutputDirectory="$B/aar-libs"
for f in "$B"/aar-libs/*.aar; do unzip -q "$f" -d "$B/aar/$(basename "$f" .aar)"; done

# aapt v1 (API 29) takes no aapt2-era resource syntax: rewrite it in the unpacked libraries.
python3 - "$B/aar" "$B/gen-res/values/ids.xml" src/main/res <<'PY'
import glob, os, re, shutil, sys
aar, ids_file, app_res = sys.argv[1:]
for d in glob.glob(aar + '/*/res/*-v3[0-9]*'):
    shutil.rmtree(d)
macros, ids = {}, set()

def dedupe_styleable(m):
    seen, parts = set(), []
    for part in re.split(r'(?=<attr )', m.group(0)):
        name = re.match(r'<attr name="([^"]+)"\s*/>', part.strip())
        if name and name.group(1) in seen:
            continue
        if name:
            seen.add(name.group(1))
        parts.append(part)
    return ''.join(parts)

for f in glob.glob(aar + '/*/res/values*/*.xml'):
    text = open(f, encoding='utf-8').read()
    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
    new = new.replace('<id name=', '<item type="id" name=')
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = new.replace('<attr name="android:lStar"/>', '')
    new = re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>',
                 r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
    new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe_styleable, new, flags=re.S)
    if new != text:
        open(f, 'w', encoding='utf-8').write(new)
for f in glob.glob(aar + '/*/res/*/*.xml') + glob.glob(app_res + '/*/*.xml'):
    text = open(f, encoding='utf-8').read()
    new = text
    while '@macro/' in new:
        new = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], new)
    ids.update(re.findall(r'"@\+id/([\w.]+)"', new))
    if new != text:
        open(f, 'w', encoding='utf-8').write(new)
with open(ids_file, 'w') as out:
    out.write('<resources>\n' + ''.join(f'<item type="id" name="{i}"/>\n' for i in sorted(ids)) + '</resources>\n')
PY

# The splash screen's refs.xml would shadow the app's launch_screen layout, which takes its place.
cp -r node_modules/react-native-splash-screen/android/src/main/res "$B/splash-res"
rm "$B/splash-res/values/refs.xml"
RES=(-S src/main/res -S "$B/gen-res" -S "$B/splash-res")
PKGS=(org.devio.rn.splashscreen)
for d in "$B"/aar/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(grep -m1 -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  unzip -q -o "$d/classes.jar" -d "$B/cls" -x 'META-INF/*' 2>/dev/null || true
done
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/gen" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$B/test-res/res.apk"
# The app's own R classes are kept by hand in src/main/java.
rm -rf "$B/gen/com/telrevik" "$B/gen/com/velsatec" "$B/gen/com/pelvaro"
# core reads ColorStateListItem_android_lStar, an attr that API 29 lacks: alias it to app:lStar.
sed -i 's/^\( *\)public static int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static int ColorStateListItem_android_lStar = \2;/' \
  $(find "$B/gen" -name R.java)
javac -nowarn -d "$B/cls" $(find "$B/gen" -name R.java)
jar cf "$B/aar-classes.jar" -C "$B/cls" .
cp src/main/AndroidManifest.xml "$B/test-res/"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$B/test-res/AndroidManifest.xml" "$B/test-res/res.apk" > "$B/test-res/com/android/tools/test_config.properties"
