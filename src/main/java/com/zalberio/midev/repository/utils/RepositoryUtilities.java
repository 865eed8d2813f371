package com.zalberio.midev.repository.utils;

import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.jackrabbit.util.ISO9075;

/**
 * Utility class for dealing with common repository functions.
 */
public final class RepositoryUtilities
{
    /** The list of invalid repository path and name characters. */
    private static final String ILLEGAL_REPOSITORY_CHARS = "/\\:[]|*{}\"";

    /** The list of invalid repository path characters. */
    private static final String ILLEGAL_REPOSITORY_PATH_CHARS = ILLEGAL_REPOSITORY_CHARS.replace("/", "");

    /** Regex pattern for illegal repository path and name characters. */
    private static final String ILLEGAL_REPOSITORY_CHARS_PATTERN = "[" + Pattern.quote(ILLEGAL_REPOSITORY_CHARS) + "]";

    /**
     * Same as the name pattern but with "/" left out, so slashes in a path survive and only the
     * other illegal characters are stripped.
     */
    private static final String ILLEGAL_REPOSITORY_PATH_CHARS_PATTERN = "["
            + Pattern.quote(ILLEGAL_REPOSITORY_PATH_CHARS) + "]";

    // The standalone word "as" is escaped because Jackrabbit's XPath parsing mishandles it.
    private final static String JACKRABBIT_AS_XPATH_BUG = "\\bas\\b";
    /**
     * Compiled once so the cheap find() check can skip the replaceAll for the common case with no
     * standalone "as".
     */
    private final static Pattern JACKRABBIT_AS_XPATH_BUG_PATTERN = Pattern.compile(JACKRABBIT_AS_XPATH_BUG);

    /**
     * Encodes a repository path only.  This is intended for path elements to
     * be used in a JCR query.
     * @param path the path element to encode.
     * @return a path after Search Escaping.
     */
    public static String jcrSearchPathEscaping(String path)
    {
        // Encoding must run before the "as" escape; run the other way, ISO9075 would re-encode the
        // underscores of "_x0061_".
        return jcrEscapeReservedWords(ISO9075.encodePath(path));
    }

    private static String jcrEscapeReservedWords(String path)
    {
        Matcher matcher = JACKRABBIT_AS_XPATH_BUG_PATTERN.matcher(path);
        // Only the "a" is encoded, as _x0061_, so "as" becomes "_x0061_s" and the XPath parser no
        // longer reads it as a keyword; words that merely contain "as", like "base", are left
        // alone by the word boundaries.
        return matcher.find() ? path.replaceAll(JACKRABBIT_AS_XPATH_BUG, "_x0061_s") : path;
    }

    /**
     * Escape a Jsr 170 specific literal.
     *
     * @param xPathLiteral the <code>String</code> to escape.
     * @return an escaped xpath literal.
     */
    public static String escapeXPathLiteral(String xPathLiteral)
    {
        String escapedXPathLiteral = xPathLiteral;
        if (escapedXPathLiteral != null)
        {
            // XPath string literals escape a single quote by doubling it, so "it's" becomes
            // "it''s"; null passes through unchanged.
            escapedXPathLiteral = escapedXPathLiteral.replaceAll("'", "''");
        }
        return escapedXPathLiteral;
    }

    /**
     * This is a simple escaping of some possibly erroneous characters
     * that may be in search terms passed to this class.  This is not
     * intended to be a complete sanitizing of the string.
     *
     * @param searchTerm The term to sanitize.
     * @return a sanitized string.
     */
    public static String escapeIllegalSearchChars(String searchTerm)
    {
        if (searchTerm == null)
        {
            return null;
        }

        //Just sanitize the illegal characters.
        final StringBuilder result = new StringBuilder();
        final StringCharacterIterator iterator = new StringCharacterIterator(searchTerm);
        char character = iterator.current();
        while (character != CharacterIterator.DONE)
        {
            switch (character)
            {
                case '\"':
                {
                    result.append("\\\"");
                    break;
                }
                case '\'':
                {
                    // A quote becomes backslash, backslash, then two quotes: the doubled quote
                    // survives the XPath literal and the backslash escapes it for the full-text
                    // parser.
                    result.append("\\\\''");
                    break;
                }
                case '(':
                case ')':
                case '{':
                case '}':
                case '[':
                case ']':
                // These characters are prefixed with one backslash so the full-text query syntax
                // treats them as literal text.
                case '^':
                {
                    result.append("\\");
                    result.append(character);
                    break;
                }
                default:
                {
                    //the char is not special
                    result.append(character);
                    break;
                }
            }
            character = iterator.next();
        }
        return result.toString();
    }

    /**
     * Escape a Jsr 170 specific literal.
     *
     * @param jcrContainsLiteral the <code>String</code> to escape.
     * @return an escaped jcr:contains literal.
     */
    public static String escapeJCRContainsLiteral(String jcrContainsLiteral)
    {
        String escapedJcrContainsLiteral = jcrContainsLiteral;
        if (escapedJcrContainsLiteral != null)
        {
            // The replacement string yields \'' per quote: the backslash escapes the quote for
            // jcr:contains and the doubled quote keeps the enclosing XPath literal valid.
            escapedJcrContainsLiteral = escapedJcrContainsLiteral.replaceAll("'", "\\\\''");
        }
        return escapedJcrContainsLiteral;
    }

    /**
     * Escape a Jcr specific literal for use with attributes
     * in xpath expressions.
     * @param xPathAttributeValue the string to escape
     * @return an escaped literal
     */
    public static String escapeXPathAttributeValue(String xPathAttributeValue)
    {
        String escapedXPathAttributeValue = null;
        String searchString = xPathAttributeValue;
        // A null value throws NullPointerException here, unlike the other escape methods.
        int quotePos = searchString.indexOf('\'');
        if (quotePos == -1)
        {
            escapedXPathAttributeValue = "'" + searchString + "'";
        }
        else
        {
            // XPath 1.0 literals cannot escape a quote, so the value is split at each quote and
            // rebuilt with concat; "a'b" becomes concat('a', "'", 'b').
            escapedXPathAttributeValue = "concat(";
            while (quotePos != -1)
            {
                String subString = searchString.substring(0, quotePos);
                escapedXPathAttributeValue += ("'" + subString + "', ");
                // Always true, since quotePos points at a quote, so a double-quoted quote is
                // emitted for every split.
                if (searchString.substring(quotePos, quotePos + 1).equals("'"))
                {
                    escapedXPathAttributeValue += "\"'\", ";
                }
                searchString = searchString.substring(quotePos + 1);
                quotePos = searchString.indexOf('\'');
            }
            escapedXPathAttributeValue += "'" + searchString + "')";
        }

        return escapedXPathAttributeValue;
    }

    /**
     * Removes any invalid characters, including "/", from a name that is intended
     * to be used as a repository Name.
     *
     * @param name The String that will be used as a name in the repository.
     * @return the sanitized string
     */
    public static String removeIllegalChars(String name)
    {
        return name.replaceAll(ILLEGAL_REPOSITORY_CHARS_PATTERN, "");
    }

    /**
     * Removes any invalid characters from a repository path.
     *
     * @param repositoryPath The String that will be used as a repository path.
     * @return the sanitized string.
     */
    public static String removeIllegalCharsFromRepoPath(String repositoryPath)
    {
        // Removing characters can leave adjacent slashes, e.g. "/a/[]/b" becomes "/a//b", so runs
        // of slashes collapse to one.
        return repositoryPath.replaceAll(ILLEGAL_REPOSITORY_PATH_CHARS_PATTERN, "").replaceAll("//+", "/");
    }

    /**
     * Combines two paths into a single path.
     * This method does not take the input path strings to be valid paths.
     * It provides a simple mechanism to make sure that duplicate slashes are not created.
     * @param path1 The first path.
     * @param path2 The second path.
     * @return A single combined path.
     */
    public static String combinePaths(String path1, String path2)
    {
        // Check for null or empty inputs.
        if (StringUtils.isEmpty(path1))
        {
            // If both are empty or null, path2 is returned as is, which may be null.
            return path2;
        }

        if (StringUtils.isEmpty(path2))
        {
            return path1;
        }

        // See if path1 ends with a slash and path2 starts with a slash.  Then just remove a slash so that we don't get
        // double slashes.
        String combinedPath;
        if (path1.endsWith("/"))
        {
            // Exactly one slash at the join: "a/" + "/b" gives "a/b". Further leading slashes on
            // path2 are kept.
            combinedPath = path2.startsWith("/") ? path1 + path2.substring(1) : path1 + path2;
        }
        else
        {
            combinedPath = path2.startsWith("/") ? path1 + path2 : path1 + "/" + path2;
        }

        return combinedPath;
    }

    /**
     * Logs a user into the repository.
     *
     * @return A session with the repository.
     */
    public static Session login()
    {
        Session session = null;
        try
        {
            session = Repository.login();
        }
        catch (MapInfoRuntimeException ex)
        {
            // Rethrown unchanged so it is not wrapped twice by the generic handler below.
            throw ex;
        }
        catch (Exception e)
        {
            throw new MapInfoRuntimeException(e.getLocalizedMessage(), e);
        }

        return session;
    }

    /**
     * Gets a {@code Resource} from the repository by path.
     *
     * @param path      The path to the resource.
     * @param tableDepot the current TableDepot
     * @return The resource if it was found, null otherwise.
     */
    public static Resource getResource(String path, TableDepot tableDepot)
    {
        // The session opened here is always logged out, even when the lookup throws; the returned
        // resource must not rely on it staying open.
        Session session = RepositoryUtilities.login();
        try
        {
            return RepositoryUtilities.getResource(session, path, tableDepot);
        }
        finally
        {
            Repository.logout(session);
        }
    }

    /**
     * Gets a {@code Resource} from the repository by path.
     *
     * @param session   The user session.
     * @param path      The path to the resource.
     * @param tableDepot the current TableDepot
     * @return The resource if it was found, null otherwise.
     */
    public static Resource getResource(Session session, String path, TableDepot tableDepot)
    {
        Resource resource = null;
        try
        {
            resource = session.getResource(path, tableDepot);
        }
        catch (MapInfoRuntimeException ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            throw new MapInfoRuntimeException(e.getLocalizedMessage(), e);
        }

        return resource;
    }

    /**
     * Get's a repository session.
     * If a session is passed in, that session is returned.
     * If a session is <b>not</b> passed in, then a new one is created.
     *
     * @param session The session to use.
     * @return A repository session.
     */
    public static Session getSession(Session session)
    {
        try
        {
            // A passed-in session is returned as is and stays owned by the caller; only a null
            // argument opens a new session, which the caller must then log out.
            return session == null ? RepositoryUtilities.login() : session;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
