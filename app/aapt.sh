#!/usr/bin/env bash
# Makes R.java for the app's packages and for each AAR's package, and the resource apk that Robolectric loads.
# usage: aapt.sh <src/main> <folder of unzipped AARs> <R.java folder> <resource apk>
set -euo pipefail
main=$1 aars=$2 gen=$3 apk=$4
packages=(com.jalnelin.base.v2 com.jalnelin.base.v1 com.jalnelin.player com.jalnelin.lib)
res=()
for aar in "$aars"/*/; do
  [ -d "$aar/res" ] || continue
  res+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$apk"
