#!/usr/bin/env bash
# Compiles src/main/res and the manifest with Debian's aapt into target/mytaxi-res.apk.
# The first commit's R.java stays the app's R class: each resource that res/ defines is pinned
# to its R.java id with a generated values/public.xml, and the build fails when aapt's ids differ.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
out=target/aapt
r_java=src/main/java/com/norvonor/mytaxi/R.java
rm -rf "$out"; mkdir -p "$out/r0" "$out/r1"

# "type name value" for every int entry of an R.java, styleable left out
entries() {
	awk '/static final class/ { t = $5 }
		t != "styleable" && /static final int [A-Za-z0-9_]+ *=/ {
			line = $0; sub(/.*static final int /, "", line); gsub(/[ ;]/, "", line)
			split(line, kv, "="); print t, kv[1], kv[2] }' "$1" |
	while read -r t n v; do printf '%s %s %d\n' "$t" "$n" "$v"; done
}

aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -I "$framework" -J "$out/r0"
entries "$r_java" | sort > "$out/want"
entries "$out/r0/R.java" | sort > "$out/found"

cp -r src/main/res "$out/res"
{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	while read -r t n v; do
		id=$(awk -v t="$t" -v n="$n" '$1 == t && $2 == n { print $3 }' "$out/want")
		[ -n "$id" ] || { echo "aapt.sh: $t/$n is not in R.java" >&2; exit 1; }
		[ "$t" = id ] && echo "	<item type=\"id\" name=\"$n\"/>"
		printf '	<public type="%s" name="%s" id="0x%08x"/>\n' "$t" "$n" "$id"
	done < "$out/found"
	echo '</resources>'
} > "$out/res/values/public.xml"

aapt package -f -M src/main/AndroidManifest.xml -S "$out/res" -I "$framework" -F target/mytaxi-res.apk -J "$out/r1"
entries "$out/r1/R.java" | sort > "$out/built"
if ! missing=$(comm -23 "$out/built" "$out/want") || [ -n "$missing" ]; then
	echo "aapt.sh: ids that differ from R.java:" >&2; echo "$missing" >&2; exit 1
fi
