-- A table for XTestMain, for the server stand-in's H2 URL:
-- INIT=RUNSCRIPT FROM 'stubs/delta.sql' runs it for every connection, so it only creates what is missing.
create schema if not exists delta;
create table if not exists delta.forms_salesteam (id int primary key, member varchar(100), region varchar(50), quota decimal(12, 2));
