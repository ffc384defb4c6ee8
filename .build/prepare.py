#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks each AAR once (aarDir/x): its classes go to aarDir/classes, its res/ is compiled with aapt2,
   its assets are merged.
2. Copies src/main/java and src/test/java into buildDir/src-main and src-test, less the files named in the list file (build-excludes.txt).
3. Compiles src/main/res and links it with the AARs' res into buildDir/resources.ap_, writing R classes
   (ids of the first commit's own R classes pinned) and test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

base, build, aar_dir, excludes = sys.argv[1:5]
framework = os.path.join(aar_dir, 'tools', 'android-all.jar')
src = os.path.join(base, 'src', 'main', 'java')


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('failed: ' + ' '.join(cmd[:3]))
    return r.stdout


def expand_macros(res):
    """Debian's aapt2 (Android 10) knows no <macro>: put each macro's value where it is used."""
    macros = {}
    files = []
    for root, _, names in os.walk(res):
        for n in names:
            if n.endswith('.xml') and os.path.basename(root).startswith('values'):
                p = os.path.join(root, n)
                text = open(p, encoding='utf-8').read()
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2).strip()
                files.append(p)
    if not macros:
        return
    for root, _, names in os.walk(res):
        for n in names:
            if not n.endswith('.xml'):
                continue
            p = os.path.join(root, n)
            text = open(p, encoding='utf-8').read()
            new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
            for _ in range(3):
                new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
            if new != text:
                open(p, 'w', encoding='utf-8').write(new)


def unpack_aars():
    files = os.path.join(aar_dir, 'files')
    classes = os.path.join(aar_dir, 'classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(os.path.join(aar_dir, 'flata'), exist_ok=True)
    os.makedirs(os.path.join(aar_dir, 'assets'), exist_ok=True)
    for name in sorted(os.listdir(files)):
        if not name.endswith('.aar'):
            continue
        stem = name[:-4]
        x = os.path.join(aar_dir, 'x', stem)
        done = x + '.done'
        if os.path.exists(done):
            continue
        shutil.rmtree(x, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(files, name)) as z:
            z.extractall(x)
        jars = [os.path.join(x, 'classes.jar')]
        libs = os.path.join(x, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for j in jars:
            if os.path.exists(j):
                with zipfile.ZipFile(j) as z:
                    for info in z.infolist():
                        if info.filename.endswith('/') or info.filename.upper().startswith('META-INF/MANIFEST'):
                            continue
                        z.extract(info, classes)
        res = os.path.join(x, 'res')
        if os.path.isdir(res) and any(os.scandir(res)):
            expand_macros(res)
            run('aapt2', 'compile', '--dir', res, '-o', os.path.join(aar_dir, 'flata', stem + '.flata'))
        assets = os.path.join(x, 'assets')
        if os.path.isdir(assets):
            shutil.copytree(assets, os.path.join(aar_dir, 'assets'), dirs_exist_ok=True)
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(x, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
        rtxt = os.path.join(x, 'R.txt')
        has_r = os.path.exists(rtxt) and os.path.getsize(rtxt) > 0
        open(done, 'w').write(pkg + ('\n' if has_r else ' noR\n'))


def excluded():
    out = set()
    if os.path.exists(excludes):
        for line in open(excludes, encoding='utf-8'):
            line = line.split('#', 1)[0].strip()
            if line:
                out.add(os.path.normpath(line))
    return out


def copy_sources(skip, src, dest):
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    for root, _, names in os.walk(src):
        for n in names:
            p = os.path.join(root, n)
            rel = os.path.relpath(p, base)
            if rel in skip:
                continue
            d = os.path.join(dest, os.path.relpath(p, src))
            os.makedirs(os.path.dirname(d), exist_ok=True)
            shutil.copy2(p, d)


def own_r_classes(skip):
    """The first commit's R classes that are built: their package and their (type, name, id)."""
    found = {}
    for root, _, names in os.walk(src):
        if 'R.java' in names:
            p = os.path.join(root, 'R.java')
            text = open(p, encoding='utf-8').read()
            pkg = re.search(r'^package ([\w.]+);', text, re.M).group(1)
            ids, cls = [], None
            for line in text.splitlines():
                m = re.search(r'class (\w+)', line) or re.search(r'int (\w+) = (\d+);', line)
                if m and m.re.pattern.startswith('class'):
                    cls = m.group(1)
                elif m:
                    ids.append((cls, m.group(1), int(m.group(2))))
            found[pkg] = (os.path.relpath(p, base) in skip, ids)
    return found


def link(skip):
    app_res = os.path.join(base, 'src', 'main', 'res')
    flata = []
    for n in sorted(os.listdir(os.path.join(aar_dir, 'flata'))):
        flata.append(os.path.join(aar_dir, 'flata', n))
    res_out = os.path.join(build, 'res')
    os.makedirs(res_out, exist_ok=True)
    if os.path.isdir(app_res):
        app = os.path.join(res_out, 'app.flata')
        if os.path.exists(app):
            os.remove(app)
        run('aapt2', 'compile', '--dir', app_res, '-o', app)
        flata.append(app)
    packages = set()
    for n in os.listdir(os.path.join(aar_dir, 'x')):
        if n.endswith('.done'):
            line = open(os.path.join(aar_dir, 'x', n)).read().split()
            if len(line) == 1:
                packages.add(line[0])
    packages |= {'com.dortedex.lib.ui', 'com.dortedex.lib.multiview', 'com.dortedex.lib.doorstation',
                 'com.dortedex.lib.authenticator'}
    own = own_r_classes(skip)
    stable = []
    for pkg, (is_skipped, ids) in own.items():
        for typ, name, value in ids:
            if typ != 'styleable':
                stable.append('com.dortedex.acs:%s/%s = 0x%08x' % (typ, name, value))
        if not is_skipped:
            packages.discard(pkg)  # the first commit's own copy is built
    stable_file = os.path.join(res_out, 'stable-ids.txt')
    open(stable_file, 'w').write('\n'.join(sorted(set(stable))) + '\n')
    gen = os.path.join(build, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(build, 'resources.ap_')
    cmd = ['aapt2', 'link', '-o', apk, '-I', framework, '--manifest',
           os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), '--java', gen, '--auto-add-overlay',
           '--stable-ids', stable_file, '--no-version-vectors', '--extra-packages', ':'.join(sorted(packages))]
    assets = os.path.join(build, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    shutil.copytree(os.path.join(aar_dir, 'assets'), assets)
    own_assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(own_assets):
        shutil.copytree(own_assets, assets, dirs_exist_ok=True)
    # Robolectric's binary resources read the app's assets from the resource APK, as a phone does.
    cmd += ['-A', assets]
    for f in flata:
        cmd += ['-R', f]
    run(*cmd)
    cfg = os.path.join(build, 'test-config', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    open(os.path.join(cfg, 'test_config.properties'), 'w').write(
        'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
        'android_custom_package=com.dortedex.acs\n' % (
            os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), apk, assets))


def copy_classes():
    """The AARs' classes go beside the app's classes (Maven puts no AAR on a class path)."""
    dest = os.path.join(build, 'classes')
    marker = os.path.join(build, 'aar-classes.done')
    unpacked = ' '.join(sorted(os.listdir(os.path.join(aar_dir, 'x'))))
    if os.path.exists(marker) and open(marker).read() == unpacked:
        return
    shutil.copytree(os.path.join(aar_dir, 'classes'), dest, dirs_exist_ok=True)
    open(marker, 'w').write(unpacked)


unpack_aars()
skip = excluded()
copy_sources(skip, src, os.path.join(build, 'src-main'))
copy_sources(skip, os.path.join(base, 'src', 'test', 'java'), os.path.join(build, 'src-test'))
link(skip)
copy_classes()
