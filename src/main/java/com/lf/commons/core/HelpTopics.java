package com.lf.commons.core;

/**
 * The help system installed by {@link CommonsCore#setCacheStore(HelpTopics)}: shows help topics
 * and answers the address of a topic.
 */
public interface HelpTopics {

	/** Shows the help topic with the identifier, or the topic at the address getHelpUrl answers. */
	public void showTopic(String id);

	/** The address of the help topic with the identifier, or null when there is none. */
	public String getHelpUrl(String id);
}
