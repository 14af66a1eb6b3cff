package demo;

import java.util.List;
import java.util.Map;

import com.zalroren.esb.custom.CustomDBComponent;

/**
 * A user's database component: answers with the number of customers.
 */
public class CustomerCount extends CustomDBComponent {

	public Object processDB(Object input) throws Exception {
		// This is a prefix match: input "Jo" counts names starting with Jo. The alias is read back
		// under the upper-case key TOTAL.
		List<Map<String, Object>> rows = queryMap("select count(*) as total from customer where name like ?", input.toString() + "%");
		return rows.get(0).get("TOTAL").toString();
	}
}
