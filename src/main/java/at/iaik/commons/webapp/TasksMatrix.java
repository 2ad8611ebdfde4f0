package at.iaik.commons.webapp;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.jconfig.Resettable;
import at.iaik.commons.util.MiscUtil;

import java.io.Serializable;
import java.util.TreeSet;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Holds the privileges that a user has for a certain entity.
 */
public class TasksMatrix implements Resettable, Serializable {

	/** Serial version UID. */
	private static final long serialVersionUID = 1L;

	/** All tasks that are allowed, as specified by the set of strings. */
	private TreeSet<String> allowedTasks;

	/** Standard task indicator for "Edit", ={@value}. */
	public static final String EDIT = "edit";

	/** Standard task indicator for "View (only)", ={@value}. */
	public static final String VIEW = "view";

	/** Standard task indicator for "Delete", ={@value}. */
	public static final String DELETE = "delete";

	/** Standard task indicator for "Enable", ={@value}. */
	public static final String ENABLE = "enable";

	/** Standard task indicator for "Disable", ={@value}. */
	public static final String DISABLE = "disable";

	/** Standard task indicator for "Import", ={@value}. */
	public static final String IMPORT = "import";

	/** Standard task indicator for "Export", ={@value}. */
	public static final String EXPORT = "export";

	/**
	 * Creates a new {@code TasksMatrix} with the given allowed tasks.
	 * 
	 * @param allowedTasks
	 *            Tasks that are allowed.
	 */
	public TasksMatrix(String... allowedTasks) {
		super();
		try {
			// Reset already initializes allowedTasks.
			reset();
			// Null or zero tasks give a matrix with nothing allowed.
			if (allowedTasks != null && allowedTasks.length > 0) {
				setAllowed(allowedTasks);
			}
		} catch (CannotResetException e) {}
	}

	/**
	 * Returns the number of allowed tasks for the underlying entity.
	 * 
	 * @return Number of allowed tasks.
	 */
	public int getNumberOfAllowedTasks() {
		return allowedTasks.size();
	}

	/**
	 * Sets a task as allowed.
	 * 
	 * @param tasks
	 *            Array of tasks.
	 */
	public void setAllowed(String... tasks) {
		if (tasks == null || tasks.length == 0)
			return;
		// The whole array is checked before any change, so one null or empty entry leaves the set
		// untouched. Duplicate tasks collapse into one entry.
		if (MiscUtil.isAnyEmpty(tasks)) {
			throw new IllegalArgumentException(
					"Each allowed task must not be null or empty.");
		}
		for (String task : tasks) {
			allowedTasks.add(task);
		}
	}

	/**
	 * Revokes one or more tasks.
	 * 
	 * @param tasks
	 *            One or more tasks.
	 */
	public void setNotAllowed(String... tasks) {
		if (tasks == null || tasks.length == 0)
			return;
		// All-or-nothing, as in setAllowed. Revoking a task that is not present changes nothing.
		if (MiscUtil.isAnyEmpty(tasks)) {
			throw new IllegalArgumentException(
					"Each allowed task must not be null or empty.");
		}
		for (String task : tasks) {
			allowedTasks.remove(task);
		}
	}

	/**
	 * Checks if access is allowed for a given task.
	 * 
	 * @param id
	 *            Task id.
	 * @return {@code true} if access is allowed, {@code false} if not.
	 */
	public boolean isAllowed(String id) {
		// Exact, case-sensitive match. A TreeSet with natural ordering throws NullPointerException
		// for a null id.
		return allowedTasks.contains(id);
	}

	/**
	 * Checks if access is <strong>NOT</strong> allowed for a given task.
	 * This method is a "shortcut" for {@link #isAllowed(String)}:
	 * 
	 * <blockquote><pre>
	 * tm.isNotAllowed(&quot;delete&quot;);
	 * // is equivalent to.
	 * !tm.isAllowed(&quot;delete&quot;);
	 * </pre></blockquote>
	 * 
	 * @param id
	 *            Task id.
	 * @return {@code true} if access is <b>not</b> allowed, {@code false} if
	 *         allowed.
	 */
	public boolean isNotAllowed(String id) {
		return !isAllowed(id);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Returns the following info about {@code this}:
	 * 
	 * <blockquote><pre>
	 * allowedTasks: set of allowed tasks
	 * </pre></blockquote>
	 * 
	 * Example:
	 * 
	 * <blockquote><pre>
	 * at.iaik.commons.webapp.TasksMatrix@fb590f04[allowedTasks=[b, c]]
	 * </pre></blockquote>
	 */
	@Override
	public String toString() {
		// The TreeSet keeps tasks sorted, so the output is stable; for example, "c", "b" prints as
		// [b, c].
		return new ToStringBuilder(this).append("allowedTasks", allowedTasks)
				.toString();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Resets:
	 * 
	 * <ul>
	 * <li>{@link #allowedTasks}
	 * </ul>
	 */
	@Override
	public void reset() throws CannotResetException {
		// Replaces the set, which revokes every task.
		allowedTasks = new TreeSet<String>();
	}
}
