package unnamed;

public class DialogBuilderImpl extends DialogBuilder {

	public DialogBuilderImpl() {
	}
}
