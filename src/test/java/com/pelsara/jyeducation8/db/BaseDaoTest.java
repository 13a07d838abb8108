/*
 * Checks that BaseDao builds select, update and delete conditions only from the non-null fields of
 * a probe User, passes values as SQL parameters, and orders and pages results.
 */
package com.pelsara.jyeducation8.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

    @Test
    public void probesSelectUpdateAndDeleteByTheirNonNullFields() throws Exception {
        TestSupport.newProcess();
        BaseDao<User> dao = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, User.class);
        long first = dao.insert(new User(null, "a", "", "", "t", "t", 10, "ip"));
        // The second name holds a quote and an OR clause. Finding it by exact match, while a
        // similar name finds nothing, shows that the value is bound and not pasted into SQL.
        long second = dao.insert(new User(null, "b' OR '1'='1", "", "", "t", "t", 20, "ip"));
        dao.insert(new User(null, "c", "", "", "t", "t", 20, "ip"));
        assertTrue(first > 0 && second > first);

        User byName = new User();
        byName.setName("b' OR '1'='1");
        assertEquals(Integer.valueOf((int) second), dao.query(byName).get(0).getId());
        byName.setName("x' OR '1'='1");
        assertTrue("values are parameters, not SQL", dao.query(byName).isEmpty());

        User twenty = new User();
        twenty.setGoldcount(20);
        // Two users have goldcount 20, the quoted name and c. Name DESC with 0 and 1 returns only
        // c, and ASC returns the other.
        List<User> page = dao.query(twenty, "name DESC", 0, 1);
        assertEquals(1, page.size());
        assertEquals("c", page.get(0).getName());

        User changed = dao.query(twenty, "name ASC", 0, 1).get(0);
        changed.setGoldcount(25);
        User byId = new User();
        byId.setId(changed.getId());
        assertEquals(1, dao.update(changed, byId));
        assertEquals(Integer.valueOf(25), dao.query(byId).get(0).getGoldcount());

        // The probe still holds only goldcount 20, and after the update just c has it, so one row
        // is deleted and a and the updated user remain.
        assertEquals(1, dao.delete(twenty));
        assertEquals(2, dao.query(new User()).size());
    }
}
