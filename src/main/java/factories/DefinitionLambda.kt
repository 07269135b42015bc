/*
 * Gives Definitions a second name in this package; it adds no new type.
 */
package factories

typealias DefinitionLambda = definitions.Definitions
