public class TrigUtil
{
    static int[] sinTable = { 0, 871, 1736, 2588, 3420, 4226, 5000, 5735, 6428, 7071, 7660, 8192, 8660, 9060, 9397, 9659, 9848, 9962, 10000 };
    static int[] cosTable = { 10000, 9962, 9848, 9659, 9397, 9060, 8660, 8192, 7660, 7071, 6428, 5735, 5000, 4226, 3420, 2588, 1736, 871, 0 };
    static int[] tanTable = { 0, 875, 1763, 2679, 3640, 4663, 5774, 7002, 8390, 10000, 11918, 14281, 17321, 21445, 27475, 37321, 56713, 114301, 65536};
    
    /**
     * Folds any int into 0..359 by whole turns, e.g. -30 becomes 330 and 725 becomes 5; very large
     * values loop many times.
     */
    public static int normalizeAngle(int angle)
    {
        // handle negative angle
        if(angle < 0)
        {
            while(angle < 0) { angle += 360; }
            return angle;
        }
        // handle angle exceeding 360
        else if(angle >= 360)
        { 
            while(angle >= 360) { angle -= 360; }
            return angle;
        }
        else { return angle; }
    }
    
    // sine function.
    // takes angle in degrees.  returns sine value * 10000,
    // ie the result is shifted into the 10,000+ range.
    public static int sin(int angle)
    {
        // normalize the angle to 0 - 360
        angle = normalizeAngle(angle);
        
        // Tables hold one entry per 5 degrees; (angle+2)/5 rounds to the nearest entry, e.g. 37
        // gives index 7 (35 degrees), 38 gives index 8 (40 degrees).
        if(angle >= 0 && angle <= 90)
        { return sinTable[(angle+2) / 5]; }
        
        else if(angle > 90 && angle <= 180)
        { return sinTable[(180-angle+2) / 5]; }
        
        else if(angle > 180 && angle <= 270)
        { return -sinTable[(angle-180+2) / 5]; }
        
        else if(angle > 270 && angle < 360)
        { return -sinTable[(360-angle+2) / 5]; }
        
        else return -1;
    }
    
    /**
     * Returns cosine times 10000 with the same 5 degree rounding as sin.
     */
    public static int cos(int angle)
    {
        // normalize the angle to 0 - 360
        angle = normalizeAngle(angle);
        
        if(angle >= 0 && angle <= 90)
        { return cosTable[(angle+2) / 5]; }
        
        else if(angle > 90 && angle <= 180)
        { return -cosTable[(180-angle+2) / 5]; }
        
        else if(angle > 180 && angle <= 270)
        { return -cosTable[(angle-180+2) / 5]; }
        
        else if(angle > 270 && angle <= 360)
        { return cosTable[(360-angle+2) / 5]; }
        
        else return -1;
    }
    
    /**
     * Returns tangent times 10000; the last table entry (90 degrees) is a fixed cap rather than
     * infinity.
     */
    public static int tan(int angle)
    {
        // normalize the angle to 0 - 360
        angle = normalizeAngle(angle);
        
        if(angle >= 0 && angle <= 90)     { return tanTable[(angle+2) / 5]; }
        else if(angle > 90 && angle <= 180)    { return -tanTable[(180-angle+2) / 5]; }
        else if(angle > 180 && angle <= 270)   { return tanTable[(angle-180+2)/5]; }
        else if(angle > 270 && angle <= 360)   { return -tanTable[(360-angle+2)/5]; }

        else return -1;
    }
    
    // returns angle between two points.  origin is
    // in the upper left corner; 0 points up the screen,
    // 90 to the right.
    public static int angleBetween(int x1, int y1, int x2, int y2)
    {
        // Angles are screen bearings: 0 is up, 90 right, clockwise, using the tangent table as
        // dx/dy.
        int angle = 0;
    
        int dx = (x2 - x1);             // length on x axis
        // y is flipped so that a point higher on screen gives a positive dy.
        int dy = (y1 - y2);             // length on y axis
    
        // The axis cases return early so the ratio below never divides by zero.
        if(dx == 0) { return dy < 0 ? 180 : 0; }    // point is directly above or below
        if(dy == 0) { return dx < 0 ? 270 : 90; }   // point is directly to the left or right
    
        // get the ratio by multiplying x by 10000, then
        // dividing by y.  (this gives a dx / dy ratio in the
        // scale of the table, without having to use floats).
        int ratio = Math.abs((dx * 10000) / dy);
        // The search picks the nearest 5 degree step, e.g. dx=1, dy=1 gives ratio 10000, index 9,
        // angle 45.
        int index = 0;

        // iterate through table until ratio is matched.
        // only increment by 1
        for(index = 0; index < tanTable.length - 1; )
        {
            // first see if an exact match was found
            if(ratio == tanTable[index]) { break; }   // no index adjustment necessary
            
            // table value is between current and next index
            if(ratio < tanTable[index + 1] && ratio > tanTable[index])
            {
                // see which is closer, current or next
                if((ratio - tanTable[index]) > (tanTable[index + 1] - ratio))
                { index++; }   // next is closer - increment index
                
                break;
            }
            else index++;
        }
        
        // multiply by 5 because points are every 5 degrees.
        angle = index * 5;
        
        // adjust angle based on quad
        if(dx > 0 && dy > 0) { return angle; }              // quad 1
        else if(dx > 0 && dy < 0) { return 180 - angle; }   // quad 2
        else if(dx < 0 && dy > 0)                           // quad 3
        {
            // if angle should be 0, going from 90 - 0 so no adjustment.
            if(angle == 0) { return 0; }
            else { return 360 - angle; }
        }
        else if(dx < 0 && dy < 0) { return 180 + angle; }   // quad 4
    
        // Only reached if no quadrant matched, which the early returns rule out.
        return 0;
    }
    
    /**
     * Returns how far, in hundredths of a table step, the ratio sits from the matched entry; the
     * sign follows dx.
     */
    public static int angleFraction(int x1, int y1, int x2, int y2)
    {
        // The axis cases return a bearing, not a fraction, so callers get 0, 90, 180 or 270 there.
        int fraction = 0;
    
        int dx = (x2 - x1);             // length on x axis
        int dy = (y1 - y2);             // length on y axis

        if(dx == 0) { return dy < 0 ? 180 : 0; }            // point is directly above or below
        if(dy == 0) { return dx < 0 ? 270 : 90; }           // point is directly to the left or right

        // get the ratio by multiplying x by 10000, then
        // dividing by y.  (this gives a dx / dy ratio in the
        // scale of the table, without having to use floats).
        int ratio = Math.abs((dx * 10000) / dy);
        int index = 0;

        // iterate through table until ratio is matched.
        // only increment by 1
        for(index = 0; index < tanTable.length-1; )
        {
            // first see if an exact match was found
            if(ratio == tanTable[index]) { break; }   // no index adjustment necessary

            // table value is between current and next index
            if(ratio < tanTable[index+1] && ratio > tanTable[index])
            {
                // see which is closer, current or next
                if((ratio - tanTable[index]) > (tanTable[index + 1] - ratio))
                    fraction = ((ratio - tanTable[index + 1]) * 100) / (tanTable[index+1] - tanTable[index]);
                else fraction = ((ratio - tanTable[index]) * 100) / (tanTable[index+1] - tanTable[index]);
                
                // The fraction is negative when rounded up to the next entry and positive when
                // rounded down to the current one.
                break;
            }
            else index++;
        }
        
        // table reading made dx always positive so times by -1 if negative
        if(dx < 0)
        { return -1 * fraction; }
        
        // Stays 0 on an exact match or when the ratio passes the last table entry.
        return fraction;
    }
    
    // returns the end point using origin coords, an angle, and a length.
    public static int[] offsetByAngle(int x, int y, int angle, int length)
    {
        // The 5000 term, taken with the sign of the product, rounds to the nearest pixel either
        // way, e.g. sin(30)=5000 with length 3 gives (15000+5000)/10000 = 2.
        int[] vals = new int[2];
        int dx = sin(angle)*length;
        int dy = cos(angle)*length;
        
        // multiply by length and divide by 10000 to get desired x offset.
        // (due to the table values being shifted into x10000 range)
        vals[0] = x + ((dx + (dx < 0 ? -5000 : 5000))/10000);
        
        // same as for vals[0], except subtract for y to go down the screen
        vals[1] = y - ((dy + (dy < 0 ? -5000 : 5000))/10000);
        
        // The result holds x in [0] and y in [1].
        return vals;
    }
    
    // returns all points between a line draw between (x1, y1) to (x2, y2)
    // (Bresenham alg.)
    public static int[][] linePixels(int x1, int y1, int x2, int y2)
    {
        // Returns one point per major-axis step, so the array length is the larger of |dx| and
        // |dy| plus 1.
        int[][] points = null;
        int x, y;                   // current x, y coords
        int dx, dy;                 // length of sides
        boolean swapped = false;    // was the point swapped?
        int direction;              // step on the minor axis, -1 or 1
        int step;                   // half the major axis length, error threshold
        int error;                 // accumulated error on the minor axis
        int loop;                   // iterator
 
        
        dx = x2 - x1;
        dy = y2 - y1;

        // mostly horizontal line on the screen
        if(Math.abs(dy) < Math.abs(dx))
        {
            // if start point x is greater than end point, so swap
            if(dx < 0)
            {
                // Walking from the lower end keeps the loop incrementing; points are then stored
                // back to front so index 0 is still (x1, y1).
                swapped = true;
                x = x1;
                y = y1;
                x1 = x2;
                y1 = y2;
                x2 = x;
                y2 = y;
                dx = -dx;
                dy = -dy;
            }
            
            // orientation
            if(dy < 0) { direction = -1; }
            else { direction = 1; }
            
            dy = Math.abs(dy);
            // Half the major length is the error threshold, so the minor axis steps at the
            // midpoint of each run.
            step = dx >> 1;
            
            // starting points
            error = 0;
            x = x1;
            y = y1;
            
            // one point per step along the x axis, including both ends
            points = new int[dx+1][2];
            
            // loop it!
            for(loop = 0; loop < dx; loop++)
            {
                // if swap, have to put coord values in backwards so
                // they start at x1, y1 and end up at x2, y2
                if(swapped)
                {
                    // The loop fills dx slots; the remaining end slot is written after the loop.
                    points[(dx) - loop][0] = x;
                    points[(dx) - loop][1] = y;
                }
                // normal
                else
                {
                    points[loop][0] = x;
                    points[loop][1] = y;
                }

                // advance the x value (along major axis)
                x++;
                
                // see if y value needs adjusting
                error += dy;
                if(error > step)
                {
                    // Subtracting the full major length keeps the error within one step of zero.
                    error -= dx;
                    y += direction;   // advance y value
                }
            }
            
        }
        else
        {
            // if start point y is greater than end point, so swap
            if(dy < 0)
            {
                swapped = true;
                x = x1;
                y = y1;
                x1 = x2;
                y1 = y2;
                x2 = x;
                y2 = y;
                dx = -dx;
                dy = -dy;
            }
            
            // orientation
            if(dx < 0) { direction = -1; }
            else { direction = 1; }
            
            dx = Math.abs(dx);
            // Same as the horizontal case with x and y swapped.
            step = dy >> 1;
            
            // starting points
            error = 0;
            x = x1;
            y = y1;
            
            // one point per step along the y axis, including both ends
            points = new int[dy+1][2];
            
            // loop it!
            for(loop = 0; loop < dy; loop++)
            {
                // if swap, have to put coord values in backwards so
                // they start at x1, y1 and end up at x2, y2
                if(swapped)
                {
                    // Reversed storage for a swapped line, as in the horizontal branch.
                    points[(dy) - loop][0] = x;
                    points[(dy) - loop][1] = y;
                }
                // normal
                else
                {
                    points[loop][0] = x;
                    points[loop][1] = y;
                }

                // advance the y value (along major axis)
                y++;
                
                // see if x value needs adjusting
                error += dx;
                if(error > step)
                {
                    error -= dy;
                    x += direction;   // advance x value
                }
            }
        }
        
        // to be sure the last coords were added
        if(swapped)
        {
            // After a swap, (x2, y2) holds the original start point, which belongs in slot 0.
            points[0][0] = x2;
            points[0][1] = y2;
        }
        else
        {
            // The end point is written explicitly because the loop stops one point early.
            points[points.length-1][0] = x2;
            points[points.length-1][1] = y2;
        }

        // Equal end points give a one-element array holding that point.
        return points;

    }
    
    /** Return an array of the pixels along a straight span that runs
     * perpendicular to the given angle.<p>
     *
     * The span is centred on the point reached by moving radius pixels from
     * (x, y) along the angle.  If the length is 24, the span reaches 12 pixels
     * to either side of that point.
     *
     * @param x x coordinate of the origin
     * @param y y coordinate of the origin
     * @param angle angle it faces (which way it is pointing)
     * @param radius distance from the origin to the centre of the span
     * @param length the draw length of the span
     * @return an array of pixel coordinates along the span.
     */
    public static int[][] arcPixels(int x, int y, int angle, int radius, int length)
    {
        // The endpoint moves radius pixels along the angle; halfSpan is half the span turned 90
        // degrees, so the line runs from endpoint-halfSpan to endpoint+halfSpan.
        // perpendicular from the angle
        int perpangle = 90 + angle;
        
        // apply the radius along the angle.
        int[] endpoint = offsetByAngle(x, y, angle, radius);
        
        // apply angle within 1/2 the length
        int[] halfSpan = offsetByAngle(0, 0, perpangle, length >> 1);
        
        // get pixels
        return linePixels(endpoint[0] - halfSpan[0], endpoint[1] - halfSpan[1], endpoint[0] + halfSpan[0], endpoint[1] + halfSpan[1]);
        
    }

    // returns the integer distance between two coordinates,
    // rounded up
    public static int ceilDistance(int x1, int y1, int x2, int y2)
    {
        // Rounds up: a 3,4 offset gives 5 exactly, and a squared distance of 26 gives 6.
        int distancesquared = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        int distance = 0;
        
        // iterate to find an x that squared even or exceeds the distance supplied
        while(distance * distance < distancesquared)
        { distance++; }
        
        return distance;
    }
    
    // takes an array of ints and "resamples" it so the array
    // is scaled to the desired size.
    public static int[] resampleArray(int[] source, int newSize)
    {
        // Expands or shrinks by repeating or skipping source entries, with the leftover spread
        // half at each end; newSize must be above 0.
        int sourceIndex = 0;
        int targetIndex = 0;
        int sourceSize = source.length;
        int[] targetArray = new int[newSize];
        int ratio = 0;
        int residual = 0;
        
        // upsample array (more points when done)
        if(newSize > sourceSize)
        {
            // get ratio between bigger and smaller
            ratio = newSize / sourceSize;
            // For example 3 sources into 8 slots gives val 2, residual 2: one run of 3, then one
            // run of 2, then one run of 3.
            residual = newSize % sourceSize;
            
            for(sourceIndex = 0; sourceIndex < residual/2; sourceIndex++)
            {
                // process half of the residuals - insert an extra copy for each residual iteration
                // to account for remaining points.
                for(int adjust = 0; adjust < ratio+1; adjust++)
                { targetArray[targetIndex++] = source[sourceIndex]; }
            }

            for(int setIndex = 0; setIndex < sourceSize - residual; setIndex++)
            {
                // now process normal points (to make the target array the correct size)
                for(int iterate = 0; iterate < ratio; iterate++)
                { targetArray[targetIndex++] = source[sourceIndex]; }
                
                // sourceIndex carries on from the first residual loop, so each source entry is
                // used once.
                sourceIndex++;
            }
            
            for(int setIndex = 0; setIndex < residual - residual/2; setIndex++)
            {
                // now process other half of residual pixels
                for(int adjust = 0; adjust < ratio+1; adjust++)
                { targetArray[targetIndex++] = source[sourceIndex]; }
                
                sourceIndex++;
            }
        }
        // down sample array (less points when done)
        else
        {
            // get ratio between bigger and smaller
            ratio = sourceSize / newSize;
            // For example 8 sources into 3 slots gives val 2, residual 2: take index 0, skip 3,
            // take 3, then step one more.
            residual = sourceSize % newSize;
            
            // process half of the residual points
            for(int setIndex = 0; setIndex < residual/2; setIndex++)
            { 
                targetArray[targetIndex++] = source[sourceIndex];
                // A residual slot covers val+1 source entries instead of val.
                sourceIndex += ratio+1;   // skip over num points in source array equivalent to 1 target array pixel
            }

            // process points from source and place into target without any additions for residual
            for(int setIndex = 0; setIndex < newSize - residual; setIndex++)
            {
                targetArray[targetIndex++] = source[sourceIndex];
                // Stepping by val, the next read must stay inside the source, so the counts above
                // must add up to sourceSize.
                sourceIndex += ratio;
            }
            
            // skip one source point, then process the other half of the residual
            sourceIndex++;
            for(int setIndex = 0; setIndex < residual - residual/2; setIndex++)
            {
                targetArray[targetIndex++] = source[sourceIndex];
                sourceIndex += ratio+1;
            }
        }
        return targetArray;
    }
}
