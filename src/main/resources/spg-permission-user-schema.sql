-- Tables of SPG-PermissionUser (MariaDB / MySQL; H2 in MySQL mode with NON_KEYWORDS=USER).
CREATE TABLE IF NOT EXISTS user (
    id            BIGINT       NOT NULL PRIMARY KEY,
    user_id       VARCHAR(32),
    username      VARCHAR(255),
    password_hash VARCHAR(255),
    salt          VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS admin (
    id            BIGINT       NOT NULL PRIMARY KEY,
    user_id       VARCHAR(32),
    username      VARCHAR(255),
    password_hash VARCHAR(255),
    salt          VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS token (
    id          BIGINT      NOT NULL PRIMARY KEY,
    user_id     VARCHAR(32),
    user_type   VARCHAR(16),
    token_value VARCHAR(64),
    expire_time BIGINT
);
