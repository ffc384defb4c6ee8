#!/usr/bin/env python3
"""Stand-in camera-station server (test and development stand-in, not a product server).

It answers the HTTPS JSON API that the app calls (POST /Acs/Api/<Facade>/<Method>, Basic auth,
self-signed certificate) from a data file that a user writes, see README.md in this folder and
example.json. Every answer is computed from that file: cameras, views, recordings in a time
window, snapshots (image files the data file names), PTZ presets, action buttons, on-screen
controls and events that are long-polled. The data file is read again when it changes.

With --relay-port it is also reached as a remote system through the cloud's TURN relay: that port
takes the TLS data channels that the relay connects, in the framing the app's local proxy speaks
(a 4-byte header: operation, length; operation 1 carries the HTTP bytes, and a frame of length 0
ends a request), and answers each HTTP request on it as on the HTTPS port.

  python3 server.py --data example.json [--port 0] [--cert c.pem --key k.pem] [--relay-port 0]

It prints "LISTENING <port> <sha256 fingerprint>" once it accepts connections, and with
--relay-port a second line "RELAY <port> <sha1 fingerprint>" (the fingerprint the account data
gives for the remote system).
"""
import argparse, base64, datetime, hashlib, json, os, re, socket, ssl, struct, subprocess, sys, tempfile, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

TIME_FMT = '%Y-%m-%d %H:%M:%S'


class Data:
    """The data file, reloaded when its modification time changes, plus the state calls change."""

    def __init__(self, path):
        self.path = path
        self.mtime = None
        self.doc = {}
        self.lock = threading.Condition()
        self.button_states = {}
        self.sessions = {}  # session id -> {"start": t, "sent": set(event ids)}
        self.added_cameras = []

    def get(self):
        with self.lock:
            m = os.path.getmtime(self.path)
            if m != self.mtime:
                with open(self.path, encoding='utf-8') as f:
                    self.doc = json.load(f)
                self.mtime = m
                self.lock.notify_all()
            return self.doc

    def file(self, name):
        return os.path.join(os.path.dirname(os.path.abspath(self.path)), name)

    def cameras(self):
        return self.get().get('cameras', []) + self.added_cameras


def parse_time(text):
    """Accepts the app's 'yyyy-MM-dd HH:mm:ss.fffffff' and the data file's ISO form."""
    text = text.strip().replace('T', ' ').rstrip('Z')
    return datetime.datetime.strptime(text[:19], TIME_FMT)


def format_time(t):
    return t.strftime(TIME_FMT) + '.0000000'


def ranged(items, body, key):
    rng = (body or {}).get('range') or {}
    start = rng.get('StartIndex', 0)
    count = rng.get('NumberOfElements', len(items))
    part = items[start:start + count]
    return part, start + len(part) >= len(items)


class ApiError(Exception):
    def __init__(self, status, kind='ApiException', message=''):
        super().__init__(message)
        self.status, self.kind, self.message = status, kind, message


def camera_by_id(data, camera_id):
    for c in data.cameras():
        if c['id'] == camera_id:
            return c
    raise ApiError(400, 'ApiException', 'NoCameraFoundException: ' + str(camera_id))


def ids(values):
    return [v['Id'] for v in values or []]


def api(data, user, facade, method, body):
    doc = data.get()
    body = body or {}
    if facade == 'VersionFacade' and method == 'GetApiVersion':
        v = doc.get('apiVersion', {'Major': 2, 'Minor': 30})
        return {'Major': v['Major'], 'Minor': v['Minor']}
    if facade == 'SystemFacade' and method == 'GetSystem':
        s = doc.get('system', {})
        return {'Id': s.get('id', ''), 'Name': s.get('name', ''),
                'ServerDisplayVersion': s.get('serverDisplayVersion', ''),
                'Hardware': {'ModelName': s.get('model', ''), 'Vendor': s.get('vendor', '')},
                'TimeZone': s.get('timeZone', 'UTC')}
    if facade == 'CameraListFacade' and method == 'GetNumberOfCameras':
        return {'NumberOfCameras': len(data.cameras())}
    if facade == 'CameraListFacade' and method == 'GetCameraList':
        part, last = ranged(data.cameras(), body, 'range')
        return {'Cameras': [camera_model(c) for c in part], 'ContainsLastCamera': last}
    if facade == 'CameraFacade' and method == 'GetCameraCapabilities':
        part, last = ranged(data.cameras(), body, 'range')
        caps = []
        for c in part:
            cap = {'Camera': {'Id': c['id']}, 'HasPtz': bool(c.get('ptz')), 'HasSpeaker': bool(c.get('speaker'))}
            if c.get('dewarp'):
                cap['DewarpCapability'] = c['dewarp']
            caps.append(cap)
        return {'Capabilities': caps, 'ContainsLastCapability': last}
    if facade == 'CertificateFacade' and method == 'GetAcsApiCertificateAuthority':
        if not doc.get('customCaFile'):
            raise ApiError(400, 'ActionNotSupportedException', 'ActionNotSupportedException')
        with open(data.file(doc['customCaFile']), encoding='ascii') as f:
            return {'PemCertificate': f.read()}
    if facade == 'ServerConfigurationFacade' and method == 'GetServerConfiguration':
        if not user.get('admin'):
            raise ApiError(400, 'ApiException', 'UnauthorizedException: not an administrator')
        return {'CameraSettings': [{'CameraId': {'Id': c['id']}, 'CameraName': c.get('name'), 'Model': c.get('model')}
                                   for c in data.cameras()], 'VideoAudioSettings': []}
    if facade == 'ViewFacade' and method == 'GetViews':
        return {'Views': doc.get('views', [])}
    if facade == 'RecordingFacade' and method == 'GetRecordings':
        return recordings(data, body)
    if facade == 'RecordingSnapshotFacade' and method == 'GetSnapshots':
        out = []
        for req in body.get('snapshotRequests', []):
            cam = camera_by_id(data, req['cameraId']['Id'])
            out.append({'CameraId': {'Id': cam['id']}, 'Time': req.get('time', ''), 'ImageData': snapshot(data, cam)})
        return out
    if facade == 'SnapshotFacade' and method == 'GetSnapshot':
        cam = camera_by_id(data, (body.get('cameraId') or {}).get('Id'))
        return {'ImageData': snapshot(data, cam)}
    if facade in ('LiveViewFacade', 'PlaybackFacade'):
        cam = camera_by_id(data, (body.get('cameraId') or {}).get('Id'))
        kind = 'Live' if facade == 'LiveViewFacade' else 'Playback'
        return {'TransportProtocol': 1, 'Path': '/Acs/Streaming/Video/%s/Matroska/?camera=%s' % (kind, cam['id'])}
    if facade == 'PtzFacade':
        cam = camera_by_id(data, body['cameraId']['Id'])
        presets = cam.get('presets', [])
        if method == 'GetPresets':
            return [p['name'] for p in presets]
        if method == 'GetPtzPresets':
            return [{'Id': str(p['number']), 'Name': p['name'], 'Token': 'preset-%s' % p['number']} for p in presets]
        if not cam.get('ptz'):
            raise ApiError(400, 'ApiException', 'The camera has no PTZ')
        if method == 'GotoPreset' and body.get('presetName') not in [p['name'] for p in presets]:
            raise ApiError(400, 'ApiException', 'No such preset')
        if method == 'GotoPresetId' and body.get('presetId') not in [p['number'] for p in presets]:
            raise ApiError(400, 'ApiException', 'No such preset')
        return None
    if facade == 'ActionButtonFacade' and method == 'GetActionButtons':
        result = {}
        for cid in ids(body.get('cameraIds')):
            cam = camera_by_id(data, cid)
            result[cid] = [{'Id': {'Id': b['id']}, 'IsToggleButton': b.get('toggle', False), 'Label': b['label'],
                            'UntoggleLabel': b.get('untoggleLabel'),
                            'ButtonState': data.button_states.get(b['id'], b.get('state', 0))}
                           for b in cam.get('actionButtons', [])]
        return {'ActionButtons': result}
    if facade == 'ActionButtonFacade' and method == 'SetActionButton':
        button_id = body['buttonId']['Id']
        known = [b['id'] for c in data.cameras() for b in c.get('actionButtons', [])]
        if button_id not in known:
            return {'IsButtonSet': False}
        data.button_states[button_id] = body.get('buttonState', 0)
        return {'IsButtonSet': True}
    if facade == 'OnScreenControlsFacade' and method == 'GetOnScreenControls':
        return {'OnScreenControls': [{'CameraId': {'Id': cid}, 'Controls': camera_by_id(data, cid).get('onScreenControls', {})}
                                     for cid in ids(body.get('cameraIds'))]}
    if facade == 'OnScreenControlsFacade' and method == 'TriggerOnScreenControl':
        feature = body.get('triggeredFeature') or {}
        cam = camera_by_id(data, body['cameraId']['Id'])
        known = json.dumps(cam.get('onScreenControls', {}))
        found = ('"Name": %s' % json.dumps(feature.get('Name', ''))) in known
        return {'IsResponse': bool(feature.get('Response')), 'VmsHint': 0, 'Type': 0 if found else 1,
                'Value': 'Triggered %s' % feature.get('Name', '') if found else 'Unknown control'}
    if facade == 'VirtualCameraFacade' and method == 'AddVirtualCamera':
        cam = {'id': str(uuid.uuid4()), 'name': body.get('name', 'Virtual camera'), 'model': 'Virtual camera',
               'status': 0, 'privileges': [1, 2, 6, 7]}
        data.added_cameras.append(cam)
        return {'CameraId': {'Id': cam['id']}}
    if facade == 'EventSubscriptionFacade' and method == 'GetEventsSession':
        sid = str(uuid.uuid4())
        data.sessions[sid] = {'start': time.time(), 'sent': set(), 'names': set(body.get('subscriptions', []))}
        return {'SessionId': sid}
    if facade == 'EventSubscriptionFacade' and method == 'GetEvents':
        return long_poll(data, body)
    if facade == 'ComponentFacade' and method == 'SendRequest':
        return door_request(data, body)
    raise ApiError(400, 'ActionNotSupportedException', 'ActionNotSupportedException: %s/%s' % (facade, method))


def camera_model(c):
    return {'CameraId': {'Id': c['id']}, 'DeviceId': {'Id': c.get('deviceId', c['id'])}, 'Name': c.get('name', ''),
            'Model': c.get('model', ''), 'Manufacturer': c.get('manufacturer', ''),
            'VideoViewToken': None, 'Status': c.get('status', 0),
            'CameraPrivileges': c.get('privileges', [1, 2, 3, 4, 5, 6, 7]),
            'DeviceSerialNumber': c.get('serialNumber', ''),
            'MediaProfiles': [{'QualityLevel': p.get('quality', 1), 'Framerate': p.get('fps', 30),
                               'Resolution': p.get('resolution', '1920x1080'), 'VideoEncoding': p.get('encoding', 1)}
                              for p in c.get('mediaProfiles', [])]}


def recordings(data, body):
    wanted = set(ids(body.get('cameraIds')))
    interval = body.get('interval') or {}
    start = parse_time(interval['StartTime']) if interval.get('StartTime') else datetime.datetime.min
    stop = parse_time(interval['StopTime']) if interval.get('StopTime') else datetime.datetime.max
    now = datetime.datetime.utcnow()
    found = []
    for i, r in enumerate(data.get().get('recordings', [])):
        if wanted and r['cameraId'] not in wanted:
            continue
        r_start = parse_time(r['start'])
        r_end = parse_time(r['end']) if r.get('end') else now
        if r_end < start or r_start > stop:
            continue
        found.append({'SequenceId': {'Id': r.get('id', 'rec-%d' % i)}, 'CameraId': {'Id': r['cameraId']},
                      'IsOngoing': not r.get('end'), 'SequenceStartTime': format_time(r_start),
                      'TriggerTime': format_time(r_start), 'StartTime': format_time(r_start),
                      'EndTime': format_time(r_end), 'RecordingTrigger': r.get('trigger', 0),
                      'VideoEncoding': r.get('encoding', 1), 'Resolution': r.get('resolution', '1920x1080'),
                      'FrameRate': r.get('fps', 30), 'AudioFormat': 0})
    found.sort(key=lambda x: x['StartTime'])
    part, last = ranged(found, body, 'range')
    return {'Recordings': part, 'ContainsLastRecording': last}


def snapshot(data, cam):
    if not cam.get('snapshotFile'):
        raise ApiError(400, 'ApiException', 'No snapshot for camera %s' % cam['id'])
    with open(data.file(cam['snapshotFile']), 'rb') as f:
        return base64.b64encode(f.read()).decode('ascii')


def due_events(data, session):
    elapsed = (time.time() - session['start']) * 1000
    out = []
    for i, e in enumerate(data.get().get('events', [])):
        eid = e.get('id', 'event-%d' % i)
        if eid in session['sent'] or e.get('afterMs', 0) > elapsed:
            continue
        if session['names'] and e['name'] not in session['names']:
            continue
        out.append((eid, e))
    return out


def long_poll(data, body):
    session = data.sessions.get(body.get('sessionId'))
    if session is None:
        raise ApiError(400, 'ApiException', 'Unknown session')
    deadline = time.time() + min(body.get('timeoutInMs', 20000), 60000) / 1000.0
    while True:
        events = due_events(data, session)
        if events or time.time() >= deadline:
            break
        time.sleep(0.05)
    out = []
    for eid, e in events:
        session['sent'].add(eid)
        created = datetime.datetime.utcfromtimestamp(session['start'] + e.get('afterMs', 0) / 1000.0)
        out.append({'EventName': e['name'], 'EventId': eid, 'CreationTime': format_time(created),
                    'EventJsonData': json.dumps(e.get('data', {}))})
    return out


def door_request(data, body):
    path = body.get('Path', '')
    doors = {d['id']: d for d in data.get().get('doors', [])}
    if body.get('Method') == 'GET' and path.startswith('nbix/installation/doorinstallations/'):
        door_id = path.split('/')[3].split('?')[0]
        d = doors.get(door_id)
        if d is None:
            raise ApiError(400, 'ApiException', 'No such door')
        state = data.button_states.get('door:' + door_id, d.get('mode', 'isLocked'))
        return {'Payload': {'id': door_id, 'state': {'doorBlockedModelState': d.get('blocked', 'isNotBlocked'),
                                                     'modeModelState': state, 'modeReason': d.get('reason', 'schedule')}}}
    if body.get('Method') == 'PUT' and path.startswith('nbix/operations/'):
        _, _, action, door_id = path.split('/')[:4]
        if door_id not in doors:
            raise ApiError(400, 'ApiException', 'No such door')
        modes = {'unlock': 'isUnlocked', 'lock': 'isLocked', 'grantAccess': 'isAccessed'}
        if action in modes:
            data.button_states['door:' + door_id] = modes[action]
        return None
    raise ApiError(400, 'ApiException', 'Unknown component request')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    data = None

    def log_message(self, fmt, *args):
        if os.environ.get('STAND_IN_VERBOSE'):
            sys.stderr.write('%s %s\n' % (self.address_string(), fmt % args))

    def user(self):
        header = self.headers.get('Authorization', '')
        if header.startswith('Basic '):
            name, _, password = base64.b64decode(header[6:]).decode('utf-8').partition(':')
        else:
            from urllib.parse import urlparse, parse_qs
            query = parse_qs(urlparse(self.path).query)
            name, password = (query.get('user') or [''])[0], (query.get('password') or [''])[0]
        for u in self.data.get().get('users', []):
            if u['name'] == name and u['password'] == password:
                return u
        return None

    def reply(self, status, payload=None, raw=None, content_type='application/json'):
        body = raw if raw is not None else (b'' if payload is None else json.dumps(payload).encode('utf-8'))
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def read_body(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            chunks = b''
            while True:
                size = int(self.rfile.readline().strip() or b'0', 16)
                if size == 0:
                    self.rfile.readline()
                    return chunks
                chunks += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(length) if length else b''

    def handle_any(self):
        raw = self.read_body()
        user = self.user()
        if user is None:
            return self.reply(401, {'Type': 'UnauthorizedException', 'Message': 'Wrong user name or password'})
        parts = self.path.split('?')[0].strip('/').split('/')
        if len(parts) >= 4 and parts[:2] == ['Acs', 'Api']:
            try:
                body = json.loads(raw) if raw.strip() else {}
                return self.reply(200, api(self.data, user, parts[2], parts[3], body))
            except ApiError as e:
                return self.reply(e.status, {'Type': e.kind, 'Message': e.message})
        if parts[:2] == ['Acs', 'Streaming']:
            return self.streaming(parts, raw)
        self.reply(404, {'Type': 'NotFound', 'Message': self.path})

    def streaming(self, parts, raw):
        from urllib.parse import urlparse, parse_qs
        query = {k.lower(): v[0] for k, v in parse_qs(urlparse(self.path).query).items()}
        try:
            cam = camera_by_id(self.data, query.get('camera') or query.get('cameraid'))
        except ApiError as e:
            return self.reply(e.status, {'Type': e.kind, 'Message': e.message})
        if 'TransmitAudio' in parts or 'Import' in parts:
            return self.reply(200, {'ReceivedBytes': len(raw)})
        if not cam.get('videoFile'):
            return self.reply(404, {'Type': 'ApiException', 'Message': 'No video for camera'})
        with open(self.data.file(cam['videoFile']), 'rb') as f:
            self.reply(200, raw=f.read(), content_type='video/mp4' if 'Mp4' in parts else 'video/x-matroska')

    do_POST = do_GET = do_PUT = handle_any


WEB_DATA, END_OF_TRANSMISSION = 1, 3


def read_exact(sock, n):
    data = b''
    while len(data) < n:
        chunk = sock.recv(n - len(data))
        if not chunk:
            raise EOFError
        data += chunk
    return data


def request_end(buf):
    """Where the first whole HTTP request in buf ends, or None while it is incomplete."""
    head_end = buf.find(b'\r\n\r\n')
    if head_end < 0:
        return None
    head, body = buf[:head_end].decode('latin-1').lower(), head_end + 4
    if re.search(r'transfer-encoding:\s*chunked', head):
        end = buf.find(b'\r\n0\r\n\r\n', body - 2)
        return None if end < 0 else end + 7
    length = re.search(r'content-length:\s*(\d+)', head)
    end = body + (int(length.group(1)) if length else 0)
    return end if len(buf) >= end else None


def answer(request):
    """The HTTP answer to one request, as a connection of its own to the HTTPS port gets it."""
    ours, theirs = socket.socketpair()

    def handle():
        try:
            Handler(ours, ('relay', 0), None)
        finally:
            ours.close()
    threading.Thread(target=handle, daemon=True).start()
    theirs.sendall(request)
    theirs.shutdown(socket.SHUT_WR)
    response = b''
    while True:
        chunk = theirs.recv(65536)
        if not chunk:
            theirs.close()
            return response
        response += chunk


def serve_data_channel(conn):
    """One data channel from the relay: each request is answered with its bytes in web data frames
    and an empty frame; an empty frame from the app is answered with end of transmission."""
    buf = b''
    try:
        while True:
            operation, length = struct.unpack('>HH', read_exact(conn, 4))
            payload = read_exact(conn, length)
            if operation != WEB_DATA:
                continue
            if length == 0:
                buf = b''
                conn.sendall(struct.pack('>HH', END_OF_TRANSMISSION, 0))
                continue
            buf += payload
            end = request_end(buf)
            if end is None:
                continue
            response, buf = answer(buf[:end]), buf[end:]
            for i in range(0, len(response), 8192):
                chunk = response[i:i + 8192]
                conn.sendall(struct.pack('>HH', WEB_DATA, len(chunk)) + chunk)
            conn.sendall(struct.pack('>HH', WEB_DATA, 0))
    except (EOFError, OSError, ssl.SSLError):
        pass
    finally:
        conn.close()


def serve_relay_port(listener, context):
    while True:
        raw, _ = listener.accept()

        def channel(raw=raw):
            try:
                serve_data_channel(context.wrap_socket(raw, server_side=True))
            except (OSError, ssl.SSLError):
                raw.close()
        threading.Thread(target=channel, daemon=True).start()


def make_certificate(directory):
    cert, key = os.path.join(directory, 'cert.pem'), os.path.join(directory, 'key.pem')
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30',
                    '-subj', '/CN=camera-station-stand-in', '-keyout', key, '-out', cert],
                   check=True, capture_output=True)
    return cert, key


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--data', required=True)
    parser.add_argument('--host', default='127.0.0.1')
    parser.add_argument('--port', type=int, default=29204, help='0 picks a free port')
    parser.add_argument('--cert')
    parser.add_argument('--key')
    parser.add_argument('--relay-port', type=int, help='also take data channels from the relay here (0: a free port)')
    args = parser.parse_args()
    cert, key = (args.cert, args.key) if args.cert else make_certificate(tempfile.mkdtemp(prefix='stand-in-'))
    Handler.data = Data(args.data)
    Handler.data.get()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    der = ssl.PEM_cert_to_DER_cert(open(cert).read())
    print('LISTENING %d %s' % (server.server_address[1], hashlib.sha256(der).hexdigest()), flush=True)
    if args.relay_port is not None:
        listener = socket.create_server((args.host, args.relay_port))
        threading.Thread(target=serve_relay_port, args=(listener, context), daemon=True).start()
        sha1 = hashlib.sha1(der).hexdigest().upper()
        print('RELAY %d %s' % (listener.getsockname()[1], ':'.join(sha1[i:i + 2] for i in range(0, 40, 2))), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
