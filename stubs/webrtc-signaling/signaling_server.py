#!/usr/bin/env python3
"""Stand-in for the cloud's WebRTC signaling server (not the real service), Python 3 standard
library only: a WebSocket endpoint at /client?authorization=Bearer%20<token> that speaks the
app's signaling messages, and plays the device's side of a session.

  initSession (client)   unknown target -> {"type": "error", "code": "2404", "reason": ...};
                         else the ICE servers (an "initSession" message with the STUN and TURN
                         servers, TURN REST credentials from --secret), the initSession response,
                         and the device's SDP offer for a data channel (setSdpOffer request)
  setSdpAnswer (client)  answered with a setSdpAnswer response
  addIceCandidate        answered with an addIceCandidate response

    python3 signaling_server.py [--port 0] [--device TARGET_ID ...] [--turn HOST:PORT] [--secret S]

Prints "listening <host> <port>" once it accepts connections.
"""
import argparse
import base64
import hashlib
import hmac
import json
import os
import socket
import struct
import sys
import threading
import time
import uuid
from urllib.parse import parse_qs, urlparse

GUID = '258EAFA5-E914-47DA-95CA-C5AB0DC85B11'


def recv_exact(conn, n):
    data = b''
    while len(data) < n:
        chunk = conn.recv(n - len(data))
        if not chunk:
            raise EOFError
        data += chunk
    return data


def read_frame(conn):
    b1, b2 = recv_exact(conn, 2)
    opcode, length = b1 & 0x0F, b2 & 0x7F
    if length == 126:
        length = struct.unpack('!H', recv_exact(conn, 2))[0]
    elif length == 127:
        length = struct.unpack('!Q', recv_exact(conn, 8))[0]
    mask = recv_exact(conn, 4) if b2 & 0x80 else b'\0\0\0\0'
    payload = bytes(b ^ mask[i % 4] for i, b in enumerate(recv_exact(conn, length)))
    return opcode, payload


def send_frame(conn, payload, opcode=1):
    header = bytes([0x80 | opcode])
    if len(payload) < 126:
        header += bytes([len(payload)])
    elif len(payload) < 65536:
        header += bytes([126]) + struct.pack('!H', len(payload))
    else:
        header += bytes([127]) + struct.pack('!Q', len(payload))
    conn.sendall(header + payload)


def offer_sdp(session_id):
    ufrag = base64.b32encode(os.urandom(5)).decode().lower()
    pwd = base64.b32encode(os.urandom(15)).decode().lower()
    fingerprint = ':'.join('%02X' % b for b in hashlib.sha256(session_id.encode()).digest())
    return '\r\n'.join([
        'v=0', 'o=- %d 2 IN IP4 127.0.0.1' % int(time.time()), 's=-', 't=0 0', 'a=group:BUNDLE 0',
        'm=application 9 UDP/DTLS/SCTP webrtc-datachannel', 'c=IN IP4 0.0.0.0',
        'a=ice-ufrag:' + ufrag, 'a=ice-pwd:' + pwd, 'a=fingerprint:sha-256 ' + fingerprint,
        'a=setup:actpass', 'a=mid:0', 'a=sctp-port:5000', ''])


class Session:
    def __init__(self, conn, args):
        self.conn, self.args = conn, args

    def send(self, message):
        send_frame(self.conn, json.dumps(message).encode())

    def envelope(self, request, data):
        return {'type': 'signaling', 'accessToken': None, 'correlationId': request.get('correlationId'),
                'traceparent': request.get('traceparent'), 'orgId': request['orgId'],
                'targetId': request['targetId'], 'data': data}

    def on_init_session(self, m):
        session_id = m['data']['sessionId']
        if m['targetId'] not in self.args.device:
            return self.send({'type': 'error', 'traceparent': m.get('traceparent'), 'code': '2404',
                              'reason': 'Unknown target %s' % m['targetId']})
        username = '%d:%s' % (int(time.time()) + 3600, m['targetId'])
        password = base64.b64encode(hmac.new(self.args.secret.encode(), username.encode(), hashlib.sha1).digest()).decode()
        self.send({'type': 'initSession', 'traceparent': m.get('traceparent'), 'orgId': m['orgId'],
                   'targetId': m['targetId'], 'accessToken': None,
                   'stunServers': [{'urls': ['stun:%s' % self.args.turn], 'username': None, 'password': None}],
                   'turnServers': [{'urls': ['turn:%s?transport=tcp' % self.args.turn],
                                    'username': username, 'password': password}]})
        self.send(self.envelope(m, {'apiVersion': '1.0', 'method': 'initSession', 'type': 'response',
                                    'sessionId': session_id, 'id': str(uuid.uuid4()), 'data': {}}))
        self.send(self.envelope(m, {'apiVersion': '1.0', 'method': 'setSdpOffer', 'type': 'request',
                                    'sessionId': session_id,
                                    'params': {'type': 'offer', 'sdp': offer_sdp(session_id)}}))

    def on_signaling(self, m):
        data = m['data']
        method = data.get('method')
        if method == 'setSdpAnswer':
            answer = {'apiVersion': '1.0', 'method': 'setSdpAnswer', 'type': 'response',
                      'sessionId': data['sessionId'], 'id': str(uuid.uuid4()), 'data': {}}
            if data.get('params', {}).get('type') != 'answer':
                answer['error'] = {'code': '400', 'message': 'Expected an answer'}
            self.send(self.envelope(m, answer))
        elif method == 'addIceCandidate':
            self.send(self.envelope(m, {'apiVersion': '1.0', 'method': 'addIceCandidate', 'type': 'response',
                                        'sessionId': data['sessionId'], 'data': {}}))

    def run(self):
        while True:
            opcode, payload = read_frame(self.conn)
            if opcode == 8:
                send_frame(self.conn, payload[:2], 8)
                return
            if opcode == 9:
                send_frame(self.conn, payload, 10)
                continue
            if opcode != 1:
                continue
            m = json.loads(payload)
            if m.get('type') == 'initSession':
                self.on_init_session(m)
            elif m.get('type') == 'signaling':
                self.on_signaling(m)


def handle(conn, args):
    try:
        request = b''
        while b'\r\n\r\n' not in request:
            chunk = conn.recv(4096)
            if not chunk:
                return
            request += chunk
        lines = request.decode('latin-1').split('\r\n')
        path = lines[0].split(' ')[1]
        headers = {l.split(':', 1)[0].strip().lower(): l.split(':', 1)[1].strip() for l in lines[1:] if ':' in l}
        auth = parse_qs(urlparse(path).query).get('authorization', [''])[0]
        key = headers.get('sec-websocket-key')
        if urlparse(path).path != '/client' or not auth.startswith('Bearer ') or len(auth) <= 7 or not key:
            conn.sendall(b'HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n'
                         if key else b'HTTP/1.1 426 Upgrade Required\r\nContent-Length: 0\r\nConnection: close\r\n\r\n')
            return
        accept = base64.b64encode(hashlib.sha1((key + GUID).encode()).digest()).decode()
        conn.sendall(('HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n'
                      'Sec-WebSocket-Accept: %s\r\n\r\n' % accept).encode())
        Session(conn, args).run()
    except (EOFError, OSError, ValueError, KeyError):
        pass
    finally:
        conn.close()


def main():
    p = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    p.add_argument('--host', default='127.0.0.1')
    p.add_argument('--port', type=int, default=8082)
    p.add_argument('--device', action='append', default=[])
    p.add_argument('--turn', default='127.0.0.1:3478')
    p.add_argument('--secret', default='turn-secret')
    args = p.parse_args()
    server = socket.socket()
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind((args.host, args.port))
    server.listen(16)
    print('listening %s %d' % server.getsockname(), flush=True)
    while True:
        conn, _ = server.accept()
        threading.Thread(target=handle, args=(conn, args), daemon=True).start()


if __name__ == '__main__':
    try:
        main()
    except KeyboardInterrupt:
        sys.exit(0)
