package com.batch.android.time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * List filter
 * Apply the filter in a list adding it's entries to the list
 * Return a filtered list
 */
class ListFilter
{
    private List<String> entries = new ArrayList<String>();

    /**
     * Protected constructor
     */
    protected ListFilter()
    {
        // Do nothing
    }

    /**
     * Constructor with a string
     * Parse the given string, adding every sub string by ","
     *
     * @param rawFilter String
     */
    protected ListFilter( String rawFilter )
    {
        // Entries are not trimmed, so " b" never matches key "b". split drops trailing empty
        // strings, but "a,,b" keeps an empty entry that matches only an empty key.
        if ( rawFilter != null && rawFilter.length() > 0 )
        {
            this.entries.addAll( Arrays.asList( rawFilter.split( "," ) ) );
        }
    }

    /**
     * Constructor with a list
     *
     * @param filters List<String>
     */
    protected ListFilter( List<String> filters )
    {
        if ( filters != null )
        {
            this.entries.addAll( filters );
        }
    }

    /**
     * Apply the filter on the given list
     *
     * @param list List<T>
     * @return List<T>
     */
    public List<String> filter( List<String> list )
    {
        // Works on a copy, so the removals in applyFilter never touch the caller's collection.
        return applyFilter( new ArrayList<String>( list ) );
    }

    /**
     * Apply the filter on the given set
     *
     * @param keyS Set<String>
     * @return List<String>
     */
    public List<String> filter( Set<String> keyS )
    {
        // Copying into a HashSet drops the caller's iteration order for the unmatched tail.
        return applyFilter( new HashSet<String>( keyS ) );
    }

    /**
     * Apply the filter on the given map's keys
     *
     * @param map Map
     * @return List<String>
     */
    public List<String> filter( Map<String, ?> map )
    {
        return applyFilter( new HashSet<String>( map.keySet() ) );
    }

    /**
     * Apply all the parsed filter on the given collection
     *
     * @param col Collection<String>
     * @return A new List<T>
     */
    private List<String> applyFilter( Collection<String> col )
    {
        if ( this.entries == null || this.entries.size() == 0 )
        {
            return new ArrayList<String>( col );
        }
        else
        {
            List<String> res = new ArrayList<String>();

            boolean hasKeepAll = false;
            for ( String entry : this.entries )
            {
                // "*" is not matched against keys; it only switches on keeping every unmatched
                // element.
                if ( entry.equals( "*" ) )
                {
                    hasKeepAll = true;
                }
                else if ( col.contains( entry ) )
                {
                    res.add( entry );
                    // Removing the match means a filter entry listed twice is added only once.
                    col.remove( entry );
                }
            }

            // With filter "b" on [a,b,c] the result is [b]. With "b,*" it is [b,a,c]. With "x",
            // nothing matches, so all of [a,b,c] is returned.
            if ( !hasKeepAll && res.size() > 0 )
            {
                // Should only keep filtered entries
            }
            else
            {
                res.addAll( col );
            }
            return res;
        }
    }
}
