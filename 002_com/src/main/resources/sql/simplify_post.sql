-- Schema of the simplify_post database (PostgreSQL), with the plainest rows a run needs.
-- Columns are in the order of the DAOs' positional INSERTs. Amounts are text, as the DAOs hold them.
DROP TABLE IF EXISTS job_error_detail, job, temp_job, invoice, bill, bill_type, credit_type, customer, center,
  address, price, postage_price, postage, print_type, admin, admin_encrypt, customer_encrypt, partner_encrypt;

CREATE TABLE admin (login varchar(50) PRIMARY KEY, password varchar(100));
CREATE TABLE admin_encrypt (login varchar(50) PRIMARY KEY, password varchar(100));
CREATE TABLE customer_encrypt (login varchar(50) PRIMARY KEY, password varchar(100));
CREATE TABLE partner_encrypt (login varchar(50) PRIMARY KEY, password varchar(100));
CREATE TABLE center (id_center int PRIMARY KEY, name varchar(100), address1 varchar(100), address2 varchar(100),
  zip_code varchar(10), city varchar(50), email varchar(100), alert_email_send boolean DEFAULT false);
CREATE TABLE customer (id_customer int PRIMARY KEY, login varchar(50) UNIQUE, password varchar(100), id_center int,
  name varchar(100), firstname varchar(100), email varchar(100), phone varchar(30), address1 varchar(100),
  address2 varchar(100), zip_code varchar(10), city varchar(50), cps_cpa varchar(50), is_admin boolean DEFAULT false);
CREATE TABLE credit_type (id_credit_type int PRIMARY KEY, label varchar(50));
CREATE TABLE bill_type (id_bill_type int PRIMARY KEY, id_credit_type int, bill_label varchar(100), bill_credit varchar(20),
  bill_discount varchar(20), print_order int);
CREATE TABLE bill (id_bill int PRIMARY KEY, id_center int, id_bill_type int, bill_start_date timestamp,
  bill_start_credit varchar(20), bill_credit_left varchar(30), discount varchar(20), is_active boolean);
CREATE TABLE invoice (id_invoice int PRIMARY KEY, id_center int, id_bill_type int, invoice_date timestamp,
  invoice_ht varchar(30), invoice_vat varchar(30), invoice_ttc varchar(30), invoice_postage varchar(30),
  invoice_total varchar(30), nb_job int);
CREATE TABLE address (id_address int PRIMARY KEY, address text);
CREATE TABLE print_type (id_print_type int PRIMARY KEY, label varchar(50));
CREATE TABLE postage (id_postage int PRIMARY KEY, label varchar(50));
CREATE TABLE price (id_enveloppe int, id_print_color int, price_p1 varchar(20), price_p2 varchar(20),
  PRIMARY KEY (id_enveloppe, id_print_color));
CREATE TABLE postage_price (id_envelope int, id_postage int, price_small varchar(20), price_medium varchar(20),
  price_large varchar(20), PRIMARY KEY (id_envelope, id_postage));
CREATE TABLE temp_job (id_job int PRIMARY KEY, id_customer int, nb_pages int, is_signed boolean, id_postage int,
  id_print_color int, id_print_type int, id_envelope int, id_address int, start_date timestamp,
  ack_maileva_date timestamp, mailed_date timestamp, job_status int, id_invoice int, file_name varchar(255),
  maileva_rfr varchar(50), price varchar(30), id_auth_env_t int);
CREATE TABLE job (LIKE temp_job INCLUDING ALL);
CREATE TABLE job_error_detail (id_job int, error_message text);

GRANT ALL ON ALL TABLES IN SCHEMA public TO simplify_post;

-- passwords of admin and customers: Pbe-encrypted "admin_password", "demo_password" and "operator_password"
-- (operator: the login of RelaunchJobs)
INSERT INTO admin VALUES ('admin', 'bdec1f9ac61f0d1060ac68ef89030f59');
INSERT INTO admin_encrypt VALUES ('admin', 'admin_password');
INSERT INTO customer_encrypt VALUES ('demo_user', 'demo_password');
INSERT INTO partner_encrypt VALUES ('partner', 'partner_password');
INSERT INTO center VALUES (1, 'Centre Exemple', '10 rue de la Paix', '', '75002', 'PARIS', 'center@postservice.example', false);
INSERT INTO customer VALUES (1, 'demo_user', '99bf5e47e201c69ad0dedafc29c4b0de', 1, 'Dupont', 'Jean',
  'jean.dupont@postservice.example', '0100000000', '10 rue de la Paix', '', '75002', 'PARIS', '', false),
  (99, 'operator', '1ae38d891aecb9e92b2ff5445947ff6c9c3fad515a2efc41', 1, 'Operateur', '',
  NULL, '', '10 rue de la Paix', '', '75002', 'PARIS', '', true);
INSERT INTO credit_type VALUES (1, 'euros'), (2, 'courriers');
INSERT INTO bill_type VALUES (1, 1, 'Prepaye', '100', '0', 1), (7, 1, 'Post paye', '0', '0', 2);
INSERT INTO bill VALUES (1, 1, 1, '2026-01-01 00:00:00', '100', '100', '0', true);
INSERT INTO print_type VALUES (1, 'recto'), (2, 'recto verso');
INSERT INTO postage VALUES (1, 'standard'), (2, 'slow'), (3, 'LRE'), (4, 'LRE_AR');
INSERT INTO price VALUES (1, 1, '0.50', '0.15'), (1, 2, '0.90', '0.40'), (2, 1, '0.55', '0.15'), (2, 2, '0.95', '0.40'),
  (3, 1, '1.20', '0.15'), (3, 2, '1.60', '0.40');
INSERT INTO postage_price VALUES (1, 1, '1.16', '2.32', '3.48'), (1, 2, '1.14', '2.28', '3.42'), (1, 3, '4.55', '5.71', '6.87'),
  (1, 4, '5.70', '6.86', '8.02'), (2, 1, '1.16', '2.32', '3.48'), (2, 2, '1.14', '2.28', '3.42'), (2, 3, '4.55', '5.71', '6.87'),
  (2, 4, '5.70', '6.86', '8.02'), (3, 1, '2.32', '3.48', '4.64'), (3, 2, '2.28', '3.42', '4.56'), (3, 3, '5.71', '6.87', '8.03'),
  (3, 4, '6.86', '8.02', '9.18');
-- one letter waiting to be sent: its PDF is /home/admin/store/demo_user/1_letter.pdf
INSERT INTO address VALUES (1, 'M. Paul Martin' || chr(10) || '5 avenue Victor Hugo' || chr(10) || '69002 LYON');
INSERT INTO temp_job VALUES (1, 1, 1, false, 1, 1, 1, 1, 1, now(), NULL, NULL, 0, 0, 'letter.pdf', NULL, NULL, 0);
