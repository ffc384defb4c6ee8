#!/usr/bin/env python3
"""Stand-in for the cloud's TURN relay (not the real service): a small TURN-over-TCP server
(RFC 5389 / 5766 / 6062) for the app's remote-access code, Python 3 standard library only.

It answers Binding, Allocate (401 with realm and nonce first, then long-term credentials),
Refresh, Connect (opens a TCP connection to the peer named in XOR-PEER-ADDRESS) and
ConnectionBind (on a new connection from the client; afterwards the bytes are piped both ways
between that connection and the peer). Requests carrying MESSAGE-INTEGRITY are checked, and
every authenticated answer is signed.

Credentials follow the TURN REST scheme, so the cloud web service stand-in can hand them out
without sharing state: username is any text, password = base64(HMAC-SHA1(secret, username)).

    python3 turn_relay.py [--host 127.0.0.1] [--port 0] [--secret SECRET] [--realm REALM]

Prints "listening <host> <port>" once it accepts connections.
"""
import argparse
import base64
import hashlib
import hmac
import os
import socket
import struct
import sys
import threading

COOKIE = 0x2112A442
BINDING, ALLOCATE, REFRESH, CONNECT, CONNECTION_BIND = 0x001, 0x003, 0x004, 0x00A, 0x00B
SUCCESS, ERROR = 0x100, 0x110
A_USERNAME, A_MI, A_ERROR, A_LIFETIME, A_XOR_PEER = 0x0006, 0x0008, 0x0009, 0x000D, 0x0012
A_REALM, A_NONCE, A_XOR_RELAYED, A_XOR_MAPPED, A_CONNECTION_ID = 0x0014, 0x0015, 0x0016, 0x0020, 0x002A
A_FINGERPRINT = 0x8028


def method_of(msg_type):
    return (msg_type & 0x000F) | ((msg_type & 0x00E0) >> 1) | ((msg_type & 0x3E00) >> 2)


def type_of(method, cls):
    return (method & 0x000F) | ((method & 0x0070) << 1) | ((method & 0x0F80) << 2) | cls


def password_for(secret, username):
    return base64.b64encode(hmac.new(secret.encode(), username.encode(), hashlib.sha1).digest()).decode()


def long_term_key(username, realm, password):
    return hashlib.md5(("%s:%s:%s" % (username, realm, password)).encode()).digest()


def read_exact(sock, n):
    data = b''
    while len(data) < n:
        chunk = sock.recv(n - len(data))
        if not chunk:
            raise EOFError
        data += chunk
    return data


def parse(data):
    msg_type, length, cookie = struct.unpack('!HHI', data[:8])
    tid = data[8:20]
    attrs, offsets, pos = {}, {}, 20
    while pos < 20 + length:
        a_type, a_len = struct.unpack('!HH', data[pos:pos + 4])
        attrs.setdefault(a_type, data[pos + 4:pos + 4 + a_len])
        offsets.setdefault(a_type, pos)
        pos += 4 + a_len + (-a_len % 4)
    return msg_type, tid, attrs, offsets


def xor_address(value, tid):
    family, port = struct.unpack('!xBH', value[:4])
    port ^= COOKIE >> 16
    raw = bytes(b ^ c for b, c in zip(value[4:8], struct.pack('!I', COOKIE)))
    return socket.inet_ntoa(raw), port


def xor_value(host, port):
    raw = bytes(b ^ c for b, c in zip(socket.inet_aton(host), struct.pack('!I', COOKIE)))
    return struct.pack('!xBH', 1, port ^ (COOKIE >> 16)) + raw


def attr(a_type, value):
    return struct.pack('!HH', a_type, len(value)) + value + b'\0' * (-len(value) % 4)


def build(msg_type, tid, attrs, key=None):
    body = b''.join(attr(t, v) for t, v in attrs)
    if key is not None:
        header = struct.pack('!HHI', msg_type, len(body) + 24, COOKIE) + tid
        body += attr(A_MI, hmac.new(key, header + body, hashlib.sha1).digest())
    return struct.pack('!HHI', msg_type, len(body), COOKIE) + tid + body


def integrity_ok(data, offsets, key):
    pos = offsets[A_MI]
    header = struct.pack('!HHI', struct.unpack('!H', data[:2])[0], pos + 24 - 20, COOKIE) + data[8:20]
    expected = hmac.new(key, header + data[20:pos], hashlib.sha1).digest()
    return hmac.compare_digest(expected, data[pos + 4:pos + 24])


class Relay:
    def __init__(self, secret, realm):
        self.secret, self.realm = secret, realm.encode()
        self.nonce = os.urandom(8).hex().encode()
        self.lock = threading.Lock()
        self.pending = {}  # connection id -> (peer socket, key)
        self.next_id = 1

    def authenticate(self, data, attrs, offsets):
        """The long-term key of a correctly signed request, or None."""
        if A_MI not in attrs or A_USERNAME not in attrs:
            return None
        if attrs.get(A_REALM) != self.realm or attrs.get(A_NONCE) != self.nonce:
            return None
        username = attrs[A_USERNAME].decode()
        key = long_term_key(username, self.realm.decode(), password_for(self.secret, username))
        return key if integrity_ok(data, offsets, key) else None

    def unauthorized(self, msg_type, tid):
        return build(type_of(method_of(msg_type), ERROR), tid,
                     [(A_ERROR, struct.pack('!HBB', 0, 4, 1) + b'Unauthorized'),
                      (A_REALM, self.realm), (A_NONCE, self.nonce)])

    def error(self, msg_type, tid, code, reason, key):
        return build(type_of(method_of(msg_type), ERROR), tid,
                     [(A_ERROR, struct.pack('!HBB', 0, code // 100, code % 100) + reason.encode())], key)

    def serve(self, conn, client):
        allocation = None
        try:
            while True:
                head = read_exact(conn, 20)
                length = struct.unpack('!H', head[2:4])[0]
                data = head + read_exact(conn, length)
                msg_type, tid, attrs, offsets = parse(data)
                method = method_of(msg_type)
                key = self.authenticate(data, attrs, offsets)
                if method == BINDING:
                    conn.sendall(build(type_of(BINDING, SUCCESS), tid,
                                       [(A_XOR_MAPPED, xor_value(*client))], key))
                    continue
                if key is None:
                    conn.sendall(self.unauthorized(msg_type, tid))
                    continue
                if method == ALLOCATE:
                    if allocation is None:
                        allocation = socket.socket()
                        allocation.bind((conn.getsockname()[0], 0))
                        allocation.listen(1)
                    conn.sendall(build(type_of(ALLOCATE, SUCCESS), tid,
                                       [(A_XOR_RELAYED, xor_value(*allocation.getsockname())),
                                        (A_XOR_MAPPED, xor_value(*client)),
                                        (A_LIFETIME, struct.pack('!I', 600))], key))
                elif method == REFRESH:
                    lifetime = struct.unpack('!I', attrs[A_LIFETIME])[0] if A_LIFETIME in attrs else 600
                    conn.sendall(build(type_of(REFRESH, SUCCESS), tid,
                                       [(A_LIFETIME, struct.pack('!I', lifetime))], key))
                    if lifetime == 0 and allocation is not None:
                        allocation.close()
                        allocation = None
                elif method == CONNECT:
                    if allocation is None:
                        conn.sendall(self.error(msg_type, tid, 437, 'Allocation Mismatch', key))
                        continue
                    try:
                        peer = socket.create_connection(xor_address(attrs[A_XOR_PEER], tid), timeout=5)
                        peer.settimeout(None)
                    except (OSError, KeyError):
                        conn.sendall(self.error(msg_type, tid, 447, 'Connection Timeout or Failure', key))
                        continue
                    with self.lock:
                        connection_id = self.next_id
                        self.next_id += 1
                        self.pending[connection_id] = peer
                    conn.sendall(build(type_of(CONNECT, SUCCESS), tid,
                                       [(A_CONNECTION_ID, struct.pack('!I', connection_id))], key))
                elif method == CONNECTION_BIND:
                    connection_id = struct.unpack('!I', attrs.get(A_CONNECTION_ID, b'\0\0\0\0'))[0]
                    with self.lock:
                        peer = self.pending.pop(connection_id, None)
                    if peer is None:
                        conn.sendall(self.error(msg_type, tid, 400, 'Bad Request', key))
                        continue
                    conn.sendall(build(type_of(CONNECTION_BIND, SUCCESS), tid, [], key))
                    pipe(conn, peer)
                    return
                else:
                    conn.sendall(self.error(msg_type, tid, 400, 'Bad Request', key))
        except (EOFError, OSError):
            pass
        finally:
            if allocation is not None:
                allocation.close()
            conn.close()


def pipe(a, b):
    def copy(src, dst):
        try:
            while True:
                chunk = src.recv(65536)
                if not chunk:
                    break
                dst.sendall(chunk)
        except OSError:
            pass
        for s in (src, dst):
            try:
                s.shutdown(socket.SHUT_RDWR)
            except OSError:
                pass
    t = threading.Thread(target=copy, args=(b, a), daemon=True)
    t.start()
    copy(a, b)
    t.join()
    a.close()
    b.close()


def main():
    p = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    p.add_argument('--host', default='127.0.0.1')
    p.add_argument('--port', type=int, default=3478)
    p.add_argument('--secret', default='turn-secret')
    p.add_argument('--realm', default='relay.example')
    args = p.parse_args()
    relay = Relay(args.secret, args.realm)
    server = socket.socket()
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind((args.host, args.port))
    server.listen(16)
    print('listening %s %d' % server.getsockname(), flush=True)
    while True:
        conn, client = server.accept()
        threading.Thread(target=relay.serve, args=(conn, client), daemon=True).start()


if __name__ == '__main__':
    try:
        main()
    except KeyboardInterrupt:
        sys.exit(0)
