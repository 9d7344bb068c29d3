#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

- unpacks each AAR that Maven copied to target/aar: its classes (classes.jar, libs/*.jar) onto the main
  class path (target/classes), or the test class path for AARs that only tests bring;
- copies each AAR's res, rewritten where Debian's aapt v1 can't read it as shipped;
- runs aapt once over the project's res and every library's res: R classes for the app, its modules and
  every library package (same ids), and target/resources.ap_ for Robolectric;
- writes com/android/tools/test_config.properties, by which Robolectric finds the manifest and resources.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.calvitia.airport_navigator"
# Modules whose code reads an R of its own (com.calvitia.corepositioning.R is written by hand and gets none).
MODULE_PACKAGES = ["com.calvitia.ui", "com.calvitia.template_core", "com.calvitia.positioning",
                   "androidx.databinding.library"]


def unzip_classes(jar_bytes_or_path, dest):
    with zipfile.ZipFile(jar_bytes_or_path) as jar:
        for name in jar.namelist():
            if name.endswith("/") or (name.startswith("META-INF/") and not name.endswith(".kotlin_module")):
                continue
            target = os.path.join(dest, name)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, "wb") as out:
                out.write(jar.read(name))


def rewrite_res(src, dest):
    """Copies a library's res with the three rewrites that aapt v1 needs."""
    for root, _dirs, files in os.walk(src):
        for name in files:
            path = os.path.join(root, name)
            rel = os.path.relpath(path, src)
            target = os.path.join(dest, rel)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            folder = rel.split(os.sep)[0]
            if not name.endswith(".xml"):
                shutil.copyfile(path, target)
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if folder.startswith("values"):
                text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
                text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
            if folder.startswith("layout"):
                text = re.sub(r'"@id/', '"@+id/', text)
            with open(target, "w", encoding="utf-8") as f:
                f.write(text)


def main():
    base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
    target = os.path.join(base, "target")
    aar_dir = os.path.join(target, "aar")
    main_names = set(os.listdir(os.path.join(aar_dir, "main")))
    all_names = sorted(os.listdir(os.path.join(aar_dir, "all")))
    res_root = os.path.join(aar_dir, "res")
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    packages, res_dirs = [], []
    for name in all_names:
        aar = os.path.join(aar_dir, "all", name)
        stem = name[:-len(".aar")]
        dest = classes if name in main_names else test_classes
        marker = os.path.join(dest, ".unpacked-" + stem)
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            if not os.path.exists(marker):
                for entry in names:
                    if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                        unzip_classes(io.BytesIO(z.read(entry)), dest)
                os.makedirs(dest, exist_ok=True)
                open(marker, "w").close()
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            if name not in main_names:
                continue
            if package not in packages:
                packages.append(package)
            if any(e.startswith("res/") and not e.endswith("/") for e in names):
                out = os.path.join(res_root, stem)
                if not os.path.isdir(out):
                    raw = os.path.join(aar_dir, "raw", stem)
                    shutil.rmtree(raw, ignore_errors=True)
                    for entry in names:
                        if entry.startswith("res/") and not entry.endswith("/"):
                            z.extract(entry, raw)
                    rewrite_res(os.path.join(raw, "res"), out)
                res_dirs.append(out)

    gen = os.path.join(target, "generated-sources", "aapt")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK_RES, "-S", os.path.join(base, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    extra = [p for p in packages + MODULE_PACKAGES if p != APP_PACKAGE]
    cmd += ["-J", gen, "--custom-package", APP_PACKAGE, "--extra-packages", ":".join(extra), "-F", apk]
    subprocess.run(cmd, check=True)

    config_dir = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, apk, APP_PACKAGE))


if __name__ == "__main__":
    main()
