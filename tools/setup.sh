#!/usr/bin/env bash
# Installs what the build, the tests and the start need on a Debian machine (run as root).
set -euo pipefail
apt-get update -q
apt-get install -y -q aapt android-framework-res shadowsocks-libev
# The app talks to https://backend.example:8080/: point that name at this machine, where the
# backend stand-in (stubs/backend) listens.
grep -q '[[:space:]]backend\.example\([[:space:]]\|$\)' /etc/hosts || echo '127.0.0.1 backend.example' >> /etc/hosts
