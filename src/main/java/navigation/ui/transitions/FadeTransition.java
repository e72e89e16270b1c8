/*
 * Adds no frame logic, so only BaseTransition's alpha fade and visibility changes apply.
 */
package navigation.ui.transitions;

public class FadeTransition extends BaseTransition<FadeTransition> {
	private static final long serialVersionUID = -229992508217265358L;
}
