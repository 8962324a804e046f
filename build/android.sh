#!/usr/bin/env bash
# The Android part of the Maven build (generate-sources):
#  1. unpacks every AAR that Maven resolved (target/aars.txt, in the pom's order: dependents first) and merges
#     its classes into target/classes, where javac, kotlinc and the tests find them;
#  2. links src/main/res and the AARs' res with Debian's aapt against the framework's resources into
#     target/resources.ap_ (read by Robolectric) and target/R.txt;
#  3. writes R for the app's packages (every symbol) and for each library package (its own symbols) with the
#     final ids; com.syritia.adplayer.R is checked in and its ids are pinned in res/values/public.xml;
#  4. links the .kt files that are not on the pom's exclusion list into target/kotlin-sources for kotlinc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] || { echo "missing $FW: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/aars $T/classes $T/generated-sources/r

# 1. AARs (the tests' own, such as androidx.test's, go to target/test-classes). When the list changes, the
#    classes merged before go, so that no class of a library version no longer listed stays behind.
if ! cmp -s $T/aars.txt $T/aars/.list || ! cmp -s $T/aars-test.txt $T/aars/.test-list; then
  rm -rf $T/aars $T/classes $T/test-classes && mkdir -p $T/aars $T/classes
  cp $T/aars.txt $T/aars/.list && cp $T/aars-test.txt $T/aars/.test-list
fi
res_args=()
IFS=: read -ra aars < $T/aars.txt || true
IFS=: read -ra test_aars < $T/aars-test.txt || true
for aar in "${aars[@]}" "${test_aars[@]}"; do
  dir=$T/aars/$(basename "$aar" .aar)
  classes=$T/classes
  [[ " ${test_aars[*]} " == *" $aar "* ]] && classes=$T/test-classes
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir" "$classes" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d $classes; fi
    done
    # aapt v1 does not read some newer res syntax: write it the old way
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' \
        -e 's#<macro name=[^>]*>[^<]*</macro>##g'
      find "$dir/res" -name '*.xml' -path '*layout*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
    fi
    touch "$dir/.unpacked"
  fi
  [ -d "$dir/res" ] && [ "$classes" = $T/classes ] && res_args+=(-S "$dir/res")
done

rm -rf $T/classes/META-INF/MANIFEST.MF $T/classes/META-INF/*.SF $T/classes/META-INF/*.RSA $T/classes/META-INF/versions $T/classes/module-info.class

# 2. resources
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -J $T/generated-sources/r --output-text-symbols $T -F $T/resources.ap_

# 3. R classes
python3 - "$T" "${aars[@]}" <<'PY'
import os, re, sys
target, aars = sys.argv[1], sys.argv[2:]
app_packages = ["com.evdevia.bamboomobileui", "com.evdevia.bambooplayer", "com.evdevia.pvpclient"]
checked_in = {"com.syritia.adplayer"}

def read_symbols(path):
    symbols = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols

final = read_symbols(os.path.join(target, "R.txt"))

def write_r(package, keys, final_ids=False):
    lines = ["/* Written by build/android.sh from aapt's R.txt. */", "package %s;" % package, "",
             "public final class R {"]
    for rtype in sorted({t for t, _ in keys}):
        lines.append("    public static final class %s {" % rtype)
        for t, name in sorted(keys):
            if t == rtype and (t, name) in final:
                jtype, value = final[(t, name)]
                if jtype == "int[]":
                    value = "new int[] " + value
                lines.append("        public static %s%s %s = %s;" % ("final " if final_ids else "", jtype, name, value))
        lines.append("    }")
    lines.append("}")
    out = os.path.join(target, "generated-sources", "r", *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, "w").write("\n".join(lines) + "\n")

for package in app_packages:  # final: annotations such as @ViewById(R.id.x) need constants
    write_r(package, final.keys(), True)
libraries = {}
for aar in aars:
    d = os.path.join(target, "aars", os.path.basename(aar)[:-4])
    rtxt = os.path.join(d, "R.txt")
    manifest = open(os.path.join(d, "AndroidManifest.xml")).read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    if os.path.exists(rtxt) and package not in checked_in and package not in app_packages:
        libraries.setdefault(package, set()).update(read_symbols(rtxt).keys())
for package, keys in libraries.items():
    if keys:
        write_r(package, keys)
PY

# 4. the sources off the exclusion list, linked for kotlinc: .kt files to compile, .java files to resolve
rm -rf $T/kotlin-sources $T/java-sources && mkdir -p $T/kotlin-sources $T/java-sources
excluded=$(sed -n '/<excludes>/,/<\/excludes>/s#.*<exclude>\(.*\)</exclude>.*#\1#p' pom.xml)
(cd src/main/java && find . -name '*.kt' -o -name '*.java' | sed 's#^\./##') | grep -vxF -f <(echo "$excluded") |
while read -r f; do
  case "$f" in *.kt) to=$T/kotlin-sources/$f ;; *) to=$T/java-sources/$f ;; esac
  mkdir -p "$(dirname "$to")" && ln -sf "$PWD/src/main/java/$f" "$to"
done
