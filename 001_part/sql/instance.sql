-- The sample instance WK_TEST: an instance is the schema of its name, and holds the tables that
-- MetaLoader loads into.
CREATE SCHEMA IF NOT EXISTS WK_TEST;
SET SCHEMA WK_TEST;

-- list-of-values entries (-type lov); display name and language are optional
CREATE TABLE IF NOT EXISTS LOV_ENTRY
(
  ATTRIBUTE_NAME  VARCHAR2(200) NOT NULL,
  ATTRIBUTE_VALUE VARCHAR2(4000) NOT NULL,
  DISPLAY_NAME    VARCHAR2(200),
  LANG            VARCHAR2(20)
);

-- document attributes (-type doc); a document may repeat an attribute
CREATE TABLE IF NOT EXISTS DOC_ATTRIBUTE
(
  URL             VARCHAR2(4000) NOT NULL,
  ATTRIBUTE_NAME  VARCHAR2(200) NOT NULL,
  ATTRIBUTE_VALUE VARCHAR2(4000)
);
