/*
 * Five report modes; StatAgent's own page reports use A.
 */
package stat.core;

public enum ReportMode {
   A, 
   B, 
   C, 
   D, 

   E;
}
