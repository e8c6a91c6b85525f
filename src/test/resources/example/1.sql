insert into item values ('first'), ('second');
