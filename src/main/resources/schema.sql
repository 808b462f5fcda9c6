-- Tables of the attendance module (plainest working form). Dates are yyyy-MM-dd text, times text.

-- 考勤方案
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqfa (
    id INT AUTO_INCREMENT PRIMARY KEY,
    zt INT
);

-- 考勤方案明细: 方案下的考勤项目
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqfa_dt1 (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mainid INT,
    kqxm INT
);

-- 考勤项目
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqxm (
    id INT AUTO_INCREMENT PRIMARY KEY,
    tyxm INT,
    xmlx INT,
    hsdw INT,
    hsl DECIMAL(10,2),
    sydbc VARCHAR(1000),
    bxsdxm VARCHAR(1000),
    ljbcngzsj INT,
    xysjd INT,
    sjd VARCHAR(8),
    jljxysjdzqdsc INT,
    jtqsfzs INT,
    zdhsfzs INT,
    cchsfzs INT,
    sydrqlx VARCHAR(100),
    zxfzs INT,
    zdfzs INT
);

-- 出勤结果
CREATE TABLE IF NOT EXISTS uf_jcl_kq_cqjg (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ygid INT,
    rq VARCHAR(10),
    rqlx INT,
    bc INT,
    bcbdxx VARCHAR(1000),
    szjg VARCHAR(100),
    cqsc DECIMAL(10,2),
    cqzt INT,
    formmodeid INT,
    xm1 INT,
    xm2 INT,
    xm3 INT,
    xm4 INT,
    xm5 INT,
    xm6 INT,
    xm7 INT,
    xm8 INT,
    sc1 VARCHAR(20),
    sc2 VARCHAR(20),
    sc3 VARCHAR(20),
    sc4 VARCHAR(20),
    sc5 VARCHAR(20),
    sc6 VARCHAR(20),
    sc7 VARCHAR(20),
    sc8 VARCHAR(20),
    j1 VARCHAR(8),
    j2 VARCHAR(8),
    j3 VARCHAR(8),
    j4 VARCHAR(8),
    j5 VARCHAR(8),
    j6 VARCHAR(8),
    j7 VARCHAR(8),
    j8 VARCHAR(8),
    c1 VARCHAR(8),
    c2 VARCHAR(8),
    c3 VARCHAR(8),
    c4 VARCHAR(8),
    c5 VARCHAR(8),
    c6 VARCHAR(8),
    c7 VARCHAR(8),
    c8 VARCHAR(8)
);

-- 出勤津贴
CREATE TABLE IF NOT EXISTS uf_jcl_kq_cqjt (
    id INT AUTO_INCREMENT PRIMARY KEY,
    szjg VARCHAR(100),
    yg INT,
    rq VARCHAR(10),
    bc INT,
    jtlx INT,
    sc DECIMAL(10,2)
);

-- 日历明细
CREATE TABLE IF NOT EXISTS uf_jcl_kq_rlmx (
    id INT AUTO_INCREMENT PRIMARY KEY,
    rl INT,
    rq VARCHAR(10),
    rqlx INT
);
