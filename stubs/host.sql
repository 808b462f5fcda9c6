-- Stand-in for the host platform's tables that the module reads: its form modes (modeinfo),
-- their forms (workflow_bill) and the share table of the scheme's form mode
-- (modedatashare_<modeId>: sourceid = the scheme's record, content = an employee id).
CREATE TABLE IF NOT EXISTS workflow_bill (
    id INT PRIMARY KEY,
    tablename VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS modeinfo (
    id INT PRIMARY KEY,
    formid INT
);

INSERT IGNORE INTO workflow_bill (id, tablename) VALUES (1, 'uf_jcl_kq_kqfa'), (2, 'uf_jcl_kq_cqjg');
INSERT IGNORE INTO modeinfo (id, formid) VALUES (1, 1), (2, 2);

CREATE TABLE IF NOT EXISTS modedatashare_1 (
    id INT AUTO_INCREMENT PRIMARY KEY,
    sourceid INT,
    content INT
);
