#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after
# maven-dependency-plugin copied every AAR of the build to target/aars/.
#  1. explodes each AAR, puts its classes.jar (+ libs/*.jar) into target/classes
#  2. compiles AAR res + app res with Debian's aapt2, links them against
#     framework-res.apk into target/resources.ap_, writes R.java for the app
#     package and every AAR package (same ids) to target/generated-sources/r
#  3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd)
T=$BASE/target
AAPT2=${AAPT2:-/usr/lib/android-sdk/build-tools/debian/aapt2}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)

[ -x "$AAPT2" ] || { echo "aapt2 missing: apt-get install aapt android-framework-res" >&2; exit 1; }

# ---- 1. explode AARs, classes into target/classes ----
mkdir -p "$T/aar" "$T/classes" "$T/res-flat"
FW_ATTRS=$T/framework-attrs.txt   # attrs the API 29 framework-res.apk knows
[ -s "$FW_ATTRS" ] || "$AAPT2" dump resources "$FRAMEWORK" 2>/dev/null \
  | sed -nE 's/^ +resource 0x0101[0-9a-f]{4} attr\/([A-Za-z0-9_]+).*/\1/p' | sort -u > "$FW_ATTRS"
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar/$n
  if [ ! -f "$d/.exploded" ] || [ "$aar" -nt "$d/.exploded" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    # resources newer than the API 29 framework aapt2 links against: drop -v30+ folders
    [ -d "$d/res" ] && find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    # <macro> (material >= 1.7) is unknown to Debian's aapt2 2.19: inline @macro/x, drop the <macro> lines
    if [ -d "$d/res" ] && grep -rqs '<macro ' "$d"/res/values*/; then
      grep -rhos '<macro name="[^"]*">[^<]*</macro>' "$d"/res/values*/ \
        | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s,@macro/\1([^A-Za-z0-9_]|$),\2\\1,g#' > "$d/macros.sed"
      grep -rlZ '@macro/' "$d/res" | xargs -0 -r sed -i -E -f "$d/macros.sed"
      grep -rlZ '<macro ' "$d"/res/values*/ | xargs -0 -r sed -i -E '/<macro name=/d'
    fi
    # android:X attrs newer than API 29 still used outside -v3x (core's ColorStateListItem uses android:lStar):
    # styleable entry -> local attr android_X (same R field name), style item / xml attribute -> dropped
    if [ -d "$d/res" ]; then
      for a in $(grep -rhoE 'android:[A-Za-z0-9_]+' "$d/res" | cut -d: -f2 | sort -u | comm -23 - "$FW_ATTRS"); do
        grep -rlZ "android:$a\b" "$d/res" | xargs -0 -r sed -i -E \
          -e "s#<attr name=\"android:$a\"#<attr name=\"android_$a\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"#g" \
          -e "/<item name=\"android:$a\"/d" -e "s# android:$a=\"[^\"]*\"##g"
      done
    fi
    touch "$d/.exploded"
  fi
done
AAR_LIST=$(ls "$T"/aars/*.aar | sort | md5sum | cut -d' ' -f1)   # the set of AARs, not their dates (copies keep old dates)
if [ "$(cat "$T/classes/.aar-classes" 2>/dev/null)" != "$AAR_LIST" ]; then
  for d in "$T"/aar/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
    done
  done
  rm -rf "$T/classes/META-INF/MANIFEST.MF"
  echo "$AAR_LIST" > "$T/classes/.aar-classes"
fi

# ---- 2. resources ----
OVERLAYS=()
for d in "$T"/aar/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    z=$T/res-flat/$n.zip
    [ -f "$z" ] || "$AAPT2" compile --dir "$d/res" -o "$z"
    OVERLAYS+=(-R "$z")
  fi
done
# one name, one definition: aapt2 lets a later values file silently replace an earlier one
DUPS=$(grep -ohE '<(string|color|dimen|bool|integer|style|string-array|integer-array|plurals) [^>]*name="[^"]+"' "$APP_RES"/values/*.xml \
  | sed -E 's/^<([a-z-]+) .*name="([^"]+)"/\1 \2/' | sort | uniq -d)
[ -z "$DUPS" ] || { echo "resources defined twice in src/main/res/values: $DUPS" >&2; exit 1; }
rm -f "$T/res-flat/app.zip"
"$AAPT2" compile --dir "$APP_RES" -o "$T/res-flat/app.zip"
STABLE=()
[ -s "$BASE/src/main/stable-ids.txt" ] && STABLE=(--stable-ids "$BASE/src/main/stable-ids.txt")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"$AAPT2" link -I "$FRAMEWORK" --manifest "$MANIFEST" \
  --auto-add-overlay "${OVERLAYS[@]}" -R "$T/res-flat/app.zip" \
  --java "$T/generated-sources/r" \
  --output-text-symbols "$T/R.txt" "${STABLE[@]}" \
  --min-sdk-version 23 --target-sdk-version 29 --no-version-vectors --warn-manifest-validation \
  -o "$T/resources.ap_"
# the code has its own com.dalnolor.zentaza.Manifest: drop aapt2's, made for a declared <permission>
rm -f "$T/generated-sources/r/${PKG//.//}/Manifest.java"
# R class of each AAR package: only the symbols of its AARs' R.txt, with the app's linked ids
# (what AGP does; --extra-packages would copy all ~7000 ids into every package: ~100 MB of R.java)
declare -A RTXT=()
for d in "$T"/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$p" = "$PKG" ] || RTXT[$p]="${RTXT[$p]:-} $d/R.txt"
done
for p in "${!RTXT[@]}"; do
  out=$T/generated-sources/r/${p//.//}/R.java
  mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  cat ${RTXT[$p]} | awk 'FNR==NR { want[$2" "$3]=1; next } ($2" "$3) in want' - "$T/R.txt" | sort -k2,2 -s \
  | awk -v pkg="$p" '
      BEGIN { print "package " pkg ";\npublic final class R {\n  private R() {}" }
      $2 != type { if (type != "") print "  }"; type = $2; print "  public static final class " type " {\n    private " type "() {}" }
      $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); print "    public static final int[] " $3 " = " v ";"; next }
      { print "    public static final int " $3 " = " $4 ";" }
      END { if (type != "") print "  }"; print "}" }' > "$out"
done

# R classes of the other packages the code imports R from: the app's R under their name (same ids)
for p in com.zentaza.stories com.dalnolor.library com.dalnolor.mini res remotecontrol app app.res app.core tasks stories app.common; do
  out=$T/generated-sources/r/${p//.//}/R.java
  mkdir -p "$(dirname "$out")"
  sed "s/^package $PKG;/package $p;/" "$T/generated-sources/r/${PKG//.//}/R.java" > "$out"
done

# ---- 3. Robolectric build-system config ----
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-build: $((${#OVERLAYS[@]}/2)) AAR res dirs, $(find "$T/generated-sources/r" -name R.java | wc -l) R classes, apk $(stat -c %s "$T/resources.ap_") bytes"
