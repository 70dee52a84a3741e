/* Run by the app in the calendar page once it has loaded, after the page's requests were set up to carry the session. The lines are joined without breaks, so comments here are block comments. */
