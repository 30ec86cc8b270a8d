-- Schema of the database CFDC_SZ that the DAOs of bupt.extract.analysis.dao read and write.
CREATE DATABASE IF NOT EXISTS CFDC_SZ CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
USE CFDC_SZ;

CREATE TABLE IF NOT EXISTS bulletin_table (
  bulletin_id VARCHAR(64) NOT NULL PRIMARY KEY,
  bulletin_name VARCHAR(255),
  bulletin_type VARCHAR(64),
  bulletin_year VARCHAR(8),
  path VARCHAR(1024),
  account_date DATE,
  analysis_time DATE,
  analysis_status INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS analysis_error (
  bulletin_id VARCHAR(64) NOT NULL PRIMARY KEY,
  cashflow_status BOOLEAN,
  balancesheet_status BOOLEAN,
  incomestate_status BOOLEAN,
  others_status BOOLEAN,
  status INT
);

CREATE TABLE IF NOT EXISTS analysis_detail_error (
  id INT AUTO_INCREMENT PRIMARY KEY,
  bulletin_id VARCHAR(64),
  table_type INT,
  locate_info INT,
  pd_page INT,
  fieldconflict INT,
  fieldname_qc INT
);

CREATE TABLE IF NOT EXISTS analysis_log (
  id INT AUTO_INCREMENT PRIMARY KEY,
  bulletin_id VARCHAR(64),
  analyze_time DATETIME,
  status INT
);

CREATE TABLE IF NOT EXISTS temp_table_info (
  id INT AUTO_INCREMENT PRIMARY KEY,
  bulletin_id VARCHAR(64),
  table_type INT,
  unit VARCHAR(32),
  time DATE,
  currency_type INT,
  content LONGTEXT,
  month_range INT,
  pd_page INT,
  qc INT
);

CREATE TABLE IF NOT EXISTS modify_table_info (
  id INT AUTO_INCREMENT PRIMARY KEY,
  bulletin_id VARCHAR(64),
  table_type INT,
  unit VARCHAR(32),
  pd_page INT,
  time DATE,
  month_range INT,
  currency_type INT,
  content LONGTEXT,
  json_status INT DEFAULT 0
);
