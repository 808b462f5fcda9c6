-- Example data for the two example runs (README): a scheme shared with employees 101 and 102,
-- its allowance item on shift 1, overtime / late / early-leave / absenteeism items, a calendar
-- day of type 0 and two attendance results with overtime. Loading it again does no harm.
INSERT IGNORE INTO uf_jcl_kq_kqfa (id, zt) VALUES (1, 0);
INSERT IGNORE INTO modedatashare_1 (id, sourceid, content) VALUES (1, 1, 101), (2, 1, 102);

-- 1 津贴(小时, 0.5), 2 加班(小时), 3 迟到(分钟, 1-60), 4 早退(分钟, 1-120), 5 旷工(天, 0.5)
INSERT IGNORE INTO uf_jcl_kq_kqxm (id, tyxm, xmlx, hsdw, hsl, sydbc, bxsdxm, ljbcngzsj, xysjd, sjd,
                                   jljxysjdzqdsc, jtqsfzs, zdhsfzs, cchsfzs, sydrqlx, zxfzs, zdfzs)
VALUES (1, 0, 7, 2, 0.5, '1', '5', 0, 0, NULL, 0, 60, 240, 30, NULL, NULL, NULL),
       (2, 0, 4, 2, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL),
       (3, 0, 1, 3, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, '0,1', 1, 60),
       (4, 0, 2, 3, 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, '0,1', 1, 120),
       (5, 0, 3, 1, 0.5, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, '0,1', 61, NULL);
INSERT IGNORE INTO uf_jcl_kq_kqfa_dt1 (id, mainid, kqxm) VALUES (1, 1, 1);

INSERT IGNORE INTO uf_jcl_kq_rlmx (id, rl, rq, rqlx) VALUES (1, 1, '2026-12-01', 0), (2, 1, '2026-12-02', 0);

INSERT IGNORE INTO uf_jcl_kq_cqjg (id, ygid, rq, rqlx, bc, bcbdxx, szjg, cqsc, cqzt, xm1, sc1, j1, c1, j2, c2)
VALUES (1, 101, '2026-12-01', 0, 1, '08:00-12:00|13:00-17:00', '1', 8, 0, 2, '2', '08:00:00', '12:00:00', '13:00:00', '19:00:00'),
       (2, 102, '2026-12-02', 0, 1, '08:00-12:00|13:00-17:00', '1', 8, 0, 2, '3', '08:00:00', '12:00:00', '13:00:00', '20:00:00');
