#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:  android-res.sh <basedir> <build dir>
# 1. unzips every AAR that maven-dependency-plugin copied to target/aars/{main,test}
# 2. puts each AAR's classes.jar (+ libs/*.jar) onto the class path by extracting it into
#    target/classes (main AARs) or target/test-classes (test-only AARs)
# 3. runs aapt once over app res + every AAR res -> R.java (app + library packages) and .ap_
set -euo pipefail
BASE="$1"; TARGET="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_R_PACKAGE=br.com.talviro.appwash.jnb
NO_R_PACKAGES=" androidx.cardview "       # library R classes we ship hand-written in src/main/java
GEN="$TARGET/generated-sources/r"
APK="$TARGET/appwash.ap_"
cd "$BASE"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }

for scope in main test; do
  out="$TARGET/classes"; [ "$scope" = test ] && out="$TARGET/test-classes"
  mkdir -p "$out"
  for aar in "$TARGET/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
  done
done

# R classes that the library bytecode actually references (e.g. com/google/android/material/R$id)
refs=$(for j in "$TARGET"/aars/main/*/classes.jar; do unzip -p "$j" '*.class'; done \
       | grep -aoE '[a-z][a-z0-9_]*(/[a-z][a-z0-9_]*)+/R\$[a-z]+' | sed 's#/R\$.*##' | sort -u)

res_args=(-S src/main/res)
extra=()
for dir in "$TARGET"/aars/main/*/; do
  dir="${dir%/}"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$NO_R_PACKAGES" in *" $pkg "*) continue;; esac
  # (a constant-pool length byte may precede the match, hence "ends with" rather than "equals")
  if grep -qE "(^|[^/])${pkg//.//}\$" <<<"$refs"; then extra+=("$pkg"); fi
done
extra_csv=$(IFS=:; echo "${extra[*]}")

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  --custom-package "$APP_R_PACKAGE" \
  --extra-packages "$extra_csv" \
  -J "$GEN" \
  -F "$APK"
