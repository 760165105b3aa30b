#!/usr/bin/env python3
"""Stand-in for the app's measurement and results servers (NOT the real servers).

It answers, on this machine, in the forms the app's engine (com.priralia.speedtest) parses:
  HTTP (port 80)   GET  /poolSRV.php       server_dst=<host>\nserver_alt=<host>\n  (<host>: the name asked under)
                   GET  /downloadtest.php  file=download\n
                   GET  /ipaddr.php        ip=<caller's address>\n
                   GET  /hostbyipaddr.php  host=<reverse lookup of the caller's address, else the address>\n
                   POST /result.php        appends the posted form fields as one JSON line to the results file
  UDP 50678        each datagram is answered with "TTL=<ttl it arrived with>,"  (RTT.java)
  TCP 50677        "GET / ..."  -> streams bytes until the client closes     (Download.java)
                   "POST / ..." -> reads until the client closes; about every 500 ms it writes
                   "<bytes received since the last report>,<ms since the last report>\n"  (UploadReceiver.java)

Run (root is needed for port 80; the app's names measure-host.example and results.example must
resolve to the bind address, e.g. through /etc/hosts):
  python3 stubs/server/measure_server.py [--bind 127.0.0.1] [--http-port 80] [--tcp-port 50677]
                                         [--udp-port 50678] [--results target/results-posted.txt]
The results file may also be given by the environment variable MEASURE_RESULTS_FILE.
It prints the results file path and a line starting with "measure_server ready", then runs until
SIGTERM or SIGINT. Standard library only.
"""
import argparse
import json
import os
import select
import signal
import socket
import socketserver
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

INT_MAX = 2**31 - 1                      # report numbers must fit a Java int
IP_RECVTTL = getattr(socket, "IP_RECVTTL", 12)
IP_TTL = getattr(socket, "IP_TTL", 2)
results_lock = threading.Lock()
results_path = None


class HttpHandler(BaseHTTPRequestHandler):
    """The web endpoints Tool.java and DBHelper.postResults call."""

    def reply(self, code, text):
        body = text.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def asked_host(self):
        # The name the client asked under (Host header without port); else the local address.
        host = (self.headers.get("Host") or "").strip()
        if host.startswith("["):
            host = host[1:host.find("]")] if "]" in host else host
        elif host.count(":") == 1:
            host = host.split(":")[0]
        return host or self.connection.getsockname()[0]

    def do_GET(self):
        path = urlsplit(self.path).path
        caller = self.client_address[0]
        if path == "/poolSRV.php":
            # Tool.getSRVPool: destination = body[11:indexOf("server_alt")] ("server_dst=" is 11
            # characters), alternative = after the first "=" at or past index 11.
            host = self.asked_host()
            self.reply(200, "server_dst=%s\nserver_alt=%s\n" % (host, host))
        elif path == "/downloadtest.php":
            # Tool.getServerFile: "/" + text after the first "="; must not be "" or "0".
            self.reply(200, "file=download\n")
        elif path == "/ipaddr.php":
            self.reply(200, "ip=%s\n" % caller)
        elif path == "/hostbyipaddr.php":
            try:
                name = socket.gethostbyaddr(caller)[0]
            except OSError:
                name = caller
            self.reply(200, "host=%s\n" % name)
        else:
            self.reply(404, "not found\n")

    def do_POST(self):
        if urlsplit(self.path).path != "/result.php":
            self.reply(404, "not found\n")
            return
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        ctype = self.headers.get("Content-Type") or ""
        charset = "utf-8"                 # HttpClient's UrlEncodedFormEntity says ISO-8859-1
        for part in ctype.split(";")[1:]:
            k, _, v = part.strip().partition("=")
            if k.lower() == "charset" and v:
                charset = v.strip('"')
        try:
            text = raw.decode("ascii")
        except UnicodeDecodeError:
            text = raw.decode("latin-1")
        fields = dict(parse_qsl(text, keep_blank_values=True, encoding=charset, errors="replace"))
        with results_lock:
            with open(results_path, "a", encoding="utf-8") as f:
                f.write(json.dumps(fields, ensure_ascii=False) + "\n")
        self.reply(200, "ok=%d\n" % len(fields))


class TcpHandler(socketserver.BaseRequestHandler):
    """Download (GET) and upload (POST) streams on the measurement port."""

    def handle(self):
        sock = self.request
        sock.setsockopt(socket.IPPROTO_TCP, socket.TCP_NODELAY, 1)
        head = b""
        try:
            while b"\r\n\r\n" not in head and len(head) < 8192:
                data = sock.recv(4096)
                if not data:
                    return
                head += data
            request, _, rest = head.partition(b"\r\n\r\n")
            method = request.split(b" ", 1)[0].upper()
            if method == b"GET":
                self.stream_out(sock)
            elif method == b"POST":
                self.count_in(sock, len(rest))
        except OSError:                    # the client closed or reset the connection
            pass

    @staticmethod
    def stream_out(sock):
        sock.sendall(b"HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                     b"Connection: close\r\n\r\n")
        block = os.urandom(65536)
        while True:
            sock.sendall(block)

    @staticmethod
    def count_in(sock, count):
        last = time.monotonic()
        while True:
            timeout = max(0.0, last + 0.5 - time.monotonic())
            if select.select([sock], [], [], timeout)[0]:
                data = sock.recv(65536)
                if not data:
                    return
                count += len(data)
            now = time.monotonic()
            if now - last >= 0.5:
                sent = min(count, INT_MAX)  # any excess is carried into the next report
                count -= sent
                ms = min((now - last) * 1000.0, INT_MAX)
                sock.sendall(("%d,%.3f\n" % (sent, ms)).encode("ascii"))
                last = now


class TcpServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def udp_loop(sock):
    """RTT.java: reply "TTL=<ttl>," (at most 22 bytes; it reads the number from index 4 to ',')."""
    while True:
        try:
            data, anc, _flags, addr = sock.recvmsg(2048, socket.CMSG_SPACE(4))
        except OSError:
            return                         # socket closed at shutdown
        ttl = None
        for level, kind, value in anc:
            if level == socket.IPPROTO_IP and kind == IP_TTL and len(value) >= 4:
                ttl = int.from_bytes(value[:4], sys.byteorder)
        if ttl is None:
            continue                       # no TTL known: no answer rather than a made-up one
        sock.sendto(("TTL=%d," % ttl).encode("ascii")[:22], addr)


def main():
    p = argparse.ArgumentParser(description="Stand-in measurement and results servers")
    p.add_argument("--bind", default="127.0.0.1", help="address to listen on (127.0.0.1)")
    p.add_argument("--http-port", type=int, default=80, help="HTTP port (80)")
    p.add_argument("--tcp-port", type=int, default=50677, help="download/upload port (50677)")
    p.add_argument("--udp-port", type=int, default=50678, help="ping port (50678)")
    p.add_argument("--results", default=os.environ.get("MEASURE_RESULTS_FILE",
                                                       "target/results-posted.txt"),
                   help="file the posted results are appended to "
                        "(env MEASURE_RESULTS_FILE; default target/results-posted.txt)")
    args = p.parse_args()

    global results_path
    results_path = os.path.abspath(args.results)
    os.makedirs(os.path.dirname(results_path), exist_ok=True)

    udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    udp.setsockopt(socket.IPPROTO_IP, IP_RECVTTL, 1)
    udp.bind((args.bind, args.udp_port))
    tcp = TcpServer((args.bind, args.tcp_port), TcpHandler)
    ThreadingHTTPServer.allow_reuse_address = True
    http = ThreadingHTTPServer((args.bind, args.http_port), HttpHandler)
    http.daemon_threads = True

    threads = [threading.Thread(target=udp_loop, args=(udp,), daemon=True),
               threading.Thread(target=tcp.serve_forever, daemon=True),
               threading.Thread(target=http.serve_forever, daemon=True)]
    for t in threads:
        t.start()

    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *_: stop.set())
    signal.signal(signal.SIGINT, lambda *_: stop.set())
    print("results file: %s" % results_path, flush=True)
    print("measure_server ready: http %s:%d, tcp %d, udp %d"
          % (args.bind, args.http_port, args.tcp_port, args.udp_port), flush=True)
    while not stop.wait(1.0):
        pass
    http.shutdown()
    tcp.shutdown()
    http.server_close()
    tcp.server_close()
    udp.close()
    print("measure_server stopped", flush=True)


if __name__ == "__main__":
    main()
