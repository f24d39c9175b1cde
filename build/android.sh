#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and generates R with aapt (v1).
# $1 = target directory, $2 = the resource package (.ap_) to write.
set -euo pipefail
mkdir -p "$1"; target=$(cd "$1" && pwd); ap=$2
base=$(cd "$target/.." && pwd)
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(); packages=()
unpack() { # $1 = aar, $2 = classes dir
  local aar=$1 into=$2 rel dir
  rel=${aar#*/repository/}
  dir="$target/aars/$(dirname "$rel")"
  if [ ! -f "$dir/.done" ]; then
    mkdir -p "$dir"; (cd "$dir" && jar xf "$aar" && touch .done)
  fi
  if [ -f "$dir/classes.jar" ]; then (cd "$into" && jar xf "$dir/classes.jar"); fi
  if [ -d "$dir/libs" ]; then for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$into" && jar xf "$j"); done; fi
  rm -rf "$into/META-INF"
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}
IFS=: read -r -a main_aars < "$target/aars-main.txt" || true
IFS=: read -r -a test_aars < "$target/aars-test.txt" || true
for aar in "${main_aars[@]}"; do unpack "$aar" "$target/classes"; done
main_res=("${res_args[@]}"); main_packages=("${packages[@]}")
for aar in "${test_aars[@]}"; do
  case ":$(cat "$target/aars-main.txt"):" in *":$aar:"*) ;; *) unpack "$aar" "$target/test-classes" ;; esac
done
extra=$(printf '%s\n' "${main_packages[@]}" net.alrozo.spacebox.wecashlibrary \
  | grep -v "^com.congmingzufang.spacebox$" | awk 'NF && !seen[$0]++' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$ap" \
  -S "$base/src/main/res" "${main_res[@]}" --extra-packages "$extra"
