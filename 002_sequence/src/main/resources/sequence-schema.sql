-- 序列表: one row per sequence, keyed by data source, group, name and app
CREATE TABLE IF NOT EXISTS sys_sequence (
    datasource_name VARCHAR(64) NOT NULL,
    seq_group       VARCHAR(64) NOT NULL,
    seq_name        VARCHAR(64) NOT NULL,
    app             VARCHAR(64) NOT NULL,
    seq_value       BIGINT      NOT NULL,
    PRIMARY KEY (datasource_name, seq_group, seq_name, app)
);
