package demo;

/**
 * A user's bean, for the object transformers.
 */
public class Order {

	/**
	 * Both properties are reached through the getters and setters below, in JavaBean style.
	 */
	private String id;

	private int quantity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
