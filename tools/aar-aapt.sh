#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources):  tools/aar-aapt.sh <basedir> <build dir>
#
# Input: target/aar-files/<scope>/*.aar, copied there by maven-dependency-plugin:copy-dependencies.
#  1. each AAR -> target/aar/<scope>/<file>/ and the classes of its classes.jar -> target/classes
#     (test-scope AARs such as androidx.test:monitor -> target/test-classes)
#  2. a first aapt pass lists what src/main/res defines (R.txt); every entry of the committed
#     com.privilin.hmcp.saas_ui.R that is defined there is pinned to its committed id
#     (target/generated-res/pinned/values/{public.xml,ids.xml})
#  3. aapt compiles src/main/res + the pins + every AAR's res/ (overlays) against Debian's framework-res.apk into
#     target/generated-sources/r/**/R.java and target/resources.ap_, which Robolectric loads.
set -euo pipefail
base=$1
out=$2
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in "$aapt" unzip; do
  command -v "$tool" >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

# 1. unpack
rm -rf "$out/aar"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes"
shopt -s nullglob
for aar in "$out"/aar-files/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=$out/aar/$scope/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qq -o "$aar" -d "$dir"
  classes=$out/classes
  [ "$scope" = test ] && classes=$out/test-classes
  if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$classes"; fi
done
rm -f "$out/classes/META-INF/MANIFEST.MF" "$out/test-classes/META-INF/MANIFEST.MF"

common=(package -f --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework")
libres=()
extra=()
for manifest in "$out"/aar/*/*/AndroidManifest.xml; do
  [[ $manifest == "$out/aar/test/"* ]] && continue
  dir=${manifest%/AndroidManifest.xml}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    libres+=(-S "$dir/res")
  fi
  # a library needs its own <package>.R class when its R.txt lists symbols
  if [ -n "$pkg" ] && [ -s "$dir/R.txt" ]; then
    extra+=("$pkg")
  fi
done

# 2. what is defined, then the pins for those entries
symbols=$out/generated-res/symbols
pinres=$out/generated-res/pinned
rm -rf "$symbols" "$pinres"
mkdir -p "$symbols" "$pinres/values"
# the first -S wins over the later ones (overlays)
"$aapt" "${common[@]}" -S "$base/src/main/res" "${libres[@]}" -J "$symbols" --output-text-symbols "$symbols" -F "$symbols/scratch.ap_"
awk -v pub="$pinres/values/public.xml" -v ids="$pinres/values/ids.xml" '
  BEGIN { print "<resources>" > pub; print "<resources>" > ids }
  FNR == NR { if ($1 == "int") defined[$2 "/" $3] = 1; next }
  match($0, /static final class [A-Za-z0-9_]+/) { type = substr($0, RSTART + 19, RLENGTH - 19) }
  match($0, /static final int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/) {
    split(substr($0, RSTART + 17, RLENGTH - 17), f, / *= */)
    if (!((type "/" f[1]) in defined)) next
    printf "    <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", type, f[1], f[2] > pub
    if (type == "id") printf "    <item type=\"id\" name=\"%s\" />\n", f[1] > ids
  }
  END { print "</resources>" > pub; print "</resources>" > ids }' \
  "$symbols/R.txt" "$base/src/main/java/com/privilin/hmcp/saas_ui/R.java"

# 3. aapt
gen=$out/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
args=("${common[@]}" -m -J "$gen" -F "$out/resources.ap_" -S "$base/src/main/res" -S "$pinres" "${libres[@]}")
if [ ${#extra[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)")
fi
"$aapt" "${args[@]}"
