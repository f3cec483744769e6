-- 建表
CREATE TABLE file_item (
    id INT,
    name VARCHAR(20)
);
/* 单行注释; */
INSERT INTO file_item
/*
  多行注释;
*/
VALUES (1, 'first');
INSERT INTO file_item (id, name) VALUES (2, 'second');
