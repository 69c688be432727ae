-- Repository schema of both programs. Run once by the PostgreSQL superuser in database "postgres";
-- running it again changes nothing.
DO $$
BEGIN
    IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'to') THEN
        CREATE ROLE "to" LOGIN PASSWORD 'to';
    END IF;
END
$$;

CREATE SCHEMA IF NOT EXISTS trafficobjects_core AUTHORIZATION "to";
CREATE SCHEMA IF NOT EXISTS trafficobjects_tables AUTHORIZATION "to";

-- The tables below belong to "to".
SET ROLE "to";

CREATE TABLE IF NOT EXISTS trafficobjects_core.tables (
    table_name              varchar(128) PRIMARY KEY,
    time_column_name        varchar(128),
    timezone_column_name    varchar(128),
    update_interval_mins    integer,
    status                  varchar(16),
    retention_days          integer
);

CREATE TABLE IF NOT EXISTS trafficobjects_core.table_columns (
    table_name          varchar(128),
    column_name         varchar(128),
    position            integer,
    column_data_type    varchar(32),
    column_value_type   varchar(32),
    column_format       varchar(128),
    PRIMARY KEY (table_name, column_name)
);

CREATE TABLE IF NOT EXISTS trafficobjects_core.table_column_lov (
    table_name      varchar(128),
    column_name     varchar(128),
    value           text
);

CREATE TABLE IF NOT EXISTS trafficobjects_core.datasources (
    table_name                      varchar(128) PRIMARY KEY,
    data_source_type_name           varchar(32),
    data_source_ip                  varchar(256),
    data_source_port                integer,
    data_source_user                varchar(128),
    data_source_password            varchar(128),
    sequence_format                 varchar(32),
    max_sequence_range_retrieval    bigint,
    sweep_amount                    bigint,
    time_granularity_secs           integer
);

CREATE TABLE IF NOT EXISTS trafficobjects_core.datasources_rdbms (
    table_name              varchar(128) PRIMARY KEY,
    database_name           varchar(128),
    database_schema_name    varchar(128),
    database_table_name     varchar(128),
    sequence_column_name    varchar(128)
);

CREATE TABLE IF NOT EXISTS trafficobjects_core.datasources_textfile (
    table_name                      varchar(128) PRIMARY KEY,
    file_name                       varchar(512),
    file_path                       varchar(1024),
    parser_type                     varchar(32),
    column_delimiters               varchar(64),
    column_quotes                   varchar(16),
    data_start_line                 integer,
    header_line                     integer,
    file_action_after_processed     varchar(32),
    file_extension_after_processed  varchar(64)
);

CREATE TABLE IF NOT EXISTS trafficobjects_core.task_log (
    task_id         bigint PRIMARY KEY,
    task_name       varchar(128),
    job_id          bigint,
    job_name        varchar(128),
    session_id      bigint,
    scheduled_time  timestamptz,
    start_time      timestamptz,
    duration_secs   bigint,
    status          varchar(32),
    status_message  text
);

CREATE TABLE IF NOT EXISTS trafficobjects_core.table_update_log (
    job_id                                  bigint,
    session_id                              bigint,
    table_name                              varchar(128),
    start_sequence                          bigint,
    end_sequence                            bigint,
    start_timestamp                         timestamptz,
    highest_retrieved_sequence              bigint,
    lowest_retrieved_timestamp              timestamptz,
    highest_retrieved_timestamp             timestamptz,
    retrieved_records_count                 integer,
    highest_retrieved_sequence_notinfuture  bigint,
    highest_retrieved_timestamp_notinfuture timestamptz,
    PRIMARY KEY (job_id, session_id)
);

-- The client's users, whose views each user may show, views, charts and chart series measures.
CREATE TABLE IF NOT EXISTS trafficobjects_core.users (
    user_name   varchar(128) PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS trafficobjects_core.user_views_from (
    user_name       varchar(128),
    views_user_name varchar(128),
    PRIMARY KEY (user_name, views_user_name)
);

CREATE TABLE IF NOT EXISTS trafficobjects_core.views (
    view_id             bigint PRIMARY KEY,
    view_name           varchar(128),
    owner_name          varchar(128),
    number_of_columns   integer
);

CREATE TABLE IF NOT EXISTS trafficobjects_core.charts (
    chart_id                bigint PRIMARY KEY,
    view_id                 bigint,
    owner_name              varchar(128),
    position                integer,
    chart_name              varchar(256),
    time_granularity_secs   integer,
    show_as_percentage      boolean,
    history_overlay_millis  bigint,
    timespan_millis         bigint
);

CREATE TABLE IF NOT EXISTS trafficobjects_core.chart_series_measures (
    series_measure_id   bigint PRIMARY KEY,
    chart_id            bigint,
    position            integer,
    series_name         varchar(512),
    measure_name        varchar(128),
    measure_function    varchar(16),
    color               integer,
    group_number        integer,
    visible             boolean
);

RESET ROLE;
