#!/usr/bin/env bash
# Stand-in for the host platform's database: installs Debian's mariadb-server when it is
# missing, starts it, creates the database and its user and loads the module's schema and the
# host's tables (stubs/host.sql). Running it again does no harm.
set -euo pipefail
cd "$(dirname "$0")/.."
DB_NAME="${DB_NAME:-attendance}"
DB_USER="${DB_USER:-attendance}"
DB_PASSWORD="${DB_PASSWORD:-attendance}"

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    nohup mysqld_safe >/dev/null 2>&1 &
    for _ in $(seq 1 60); do
        mariadb-admin ping --silent >/dev/null 2>&1 && break
        sleep 1
    done
fi

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
SQL
mariadb "$DB_NAME" < src/main/resources/schema.sql
mariadb "$DB_NAME" < stubs/host.sql
