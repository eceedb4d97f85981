#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR
# file into $AAR_DIR (main scopes) and $AAR_TEST_DIR (test scope).
#  0. each X.aar is unzipped to the folder X/ beside it
#  1. each AAR's classes.jar (and libs/*.jar) -> $CLASSES_DIR / $TEST_CLASSES_DIR
#  2. one aapt run: R.java for the app package and the library packages whose R is used
#     (--extra-packages), and the resource apk that Robolectric loads ($RES_APK), both from
#     the same resource table, so the ids agree.
# After removing an AAR dependency run `mvn clean`: its .aar and classes stay in target/ otherwise.
set -euo pipefail

: "${BASEDIR:?}" "${AAR_DIR:?}" "${CLASSES_DIR:?}" "${R_GEN_DIR:?}" "${RES_APK:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR_TEST_DIR=${AAR_TEST_DIR:-}
TEST_CLASSES_DIR=${TEST_CLASSES_DIR:-}
MANIFEST=${MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}
APP_RES=${APP_RES:-$BASEDIR/src/main/res}
APP_ASSETS=${APP_ASSETS:-$BASEDIR/src/main/assets}

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }

unpack_classes() { # $1 = folder of AAR files, $2 = class output folder
  local aars=$1 out=$2 a d j
  [ -d "$aars" ] || return 0
  mkdir -p "$out"
  for a in "$aars"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    # unzip again only when the .aar is newer than its folder
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -o -q "$a" -d "$d"; touch "$d"
    fi
  done
  for d in "$aars"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      # -o: overwrite; -q: quiet. META-INF is kept (Kotlin's *.kotlin_module files live there);
      # same-named META-INF files of two jars overwrite each other (none that matter here)
      unzip -o -q "$j" -d "$out"
    done
  done
}

unpack_classes "$AAR_DIR" "$CLASSES_DIR"
[ -n "$AAR_TEST_DIR" ] && [ -n "$TEST_CLASSES_DIR" ] && unpack_classes "$AAR_TEST_DIR" "$TEST_CLASSES_DIR"

# Resource folders: the app's first (first -S wins in aapt), then each AAR's res/ that has files.
# R classes: AAR classes.jar files hold no R; their code reads <their package>.R.<type>.<name>
# (non-final in the library, so not inlined), so aapt must write an R for each such package with
# the same ids as the resource apk. Packages: every AAR whose res/ has files, every package
# whose R the AAR classes name, and $EXTRA_R_PACKAGES (colon-separated), if set.
# R_PACKAGES=all instead writes an R for every AAR package, as Gradle does (slower compile).
res_args=(-S "$APP_RES")
[ -n "${STUB_RES:-}" ] && [ -d "$STUB_RES" ] && res_args+=(-S "$STUB_RES")
pkgs=()
all_pkgs=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  p=""
  [ -f "$d/AndroidManifest.xml" ] && p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && all_pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    [ -n "$p" ] && pkgs+=("$p")
  fi
  if [ -f "$d/classes.jar" ]; then
    while read -r rp; do
      pkgs+=("${rp//\//.}")
    done < <(unzip -p "$d/classes.jar" '*.class' 2>/dev/null | grep -aoE '[a-z][A-Za-z0-9_/]*/R\$[a-z]+' | sed 's|/R\$.*||' | sort -u)
  fi
done
if [ "${R_PACKAGES:-used}" = all ]; then pkgs=("${all_pkgs[@]}"); fi
[ -n "${EXTRA_R_PACKAGES:-}" ] && IFS=: read -r -a more <<< "$EXTRA_R_PACKAGES" && pkgs+=("${more[@]}")
# Test-only AARs (androidx.test:monitor, espresso-idling-resource) have no resources that matter.

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vxF -e android -e "$app_pkg" | sort -u | paste -sd: -)

asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")
extra_args=()
[ -n "$extra" ] && extra_args=(--extra-packages "$extra")

rm -rf "$R_GEN_DIR"
mkdir -p "$R_GEN_DIR" "$(dirname "$RES_APK")"

set -x
aapt package -f -m \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  --auto-add-overlay \
  "${extra_args[@]}" \
  -J "$R_GEN_DIR" \
  -F "$RES_APK"
